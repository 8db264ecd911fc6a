/*
 * Two public static flags, for environment and log output, both default to true.
 */
package fusion.lm.communal;

public class ReleaseSwitch {

    // 正式环境
    public static boolean ON_LINE = true;

    //   开发输出    正式关闭
    public static boolean SHOW_LOG = true;
}
