package fusion.lm.means.module;

/**
 * A module that ModuleFactory builds by reflection; it keeps the class name it was loaded under.
 */
public interface IModule {

    void setModuleName(String moduleName);

    String getModuleName();
}
