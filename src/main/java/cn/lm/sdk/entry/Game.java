package cn.lm.sdk.entry;

/**
 * 游戏 (FileUtil names a game's download files after it)
 */
public class Game {
    public int id;
    public String name;
}
