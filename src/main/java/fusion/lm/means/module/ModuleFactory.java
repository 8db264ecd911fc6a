/*
 * Builds the channel module named in the app manifest and keeps one instance of it.
 * getChannelModule reads the meta value fusion_lm_userimp once into a type-to-class-name map under
 * type 1. loadModule then creates that class through its no-argument constructor, records the
 * class name on it, and the result is cached. Any loading failure gives null, which callers must
 * handle.
 */
package fusion.lm.means.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import fusion.lm.communal.utils.various.FLogger;
import fusion.lm.communal.utils.various.ManifestUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ModuleFactory {
    private static final String TAG = "fusion_sdk";
    private static final int Module_Channel = 1;
    private static final String META_KEY_USERIMP = "fusion_lm_userimp";

    /**
     * Because the field is volatile, the double check in getInstance lets threads see a fully
     * built instance without locking after the first call.
     */
    private static volatile ModuleFactory instance;
    private ModuleFactory() {
    }

    private Map<Integer,String> supportedModules = new HashMap<>();
    CommonInterface channelModule;


    public static ModuleFactory getInstance() {
        if (instance == null) {
            synchronized (ModuleFactory.class) {
                if (instance == null) {
                    instance = new ModuleFactory() ;
                }
            }

        }
        return instance;
    }

    private boolean isSupportModule(int moduleType){
        if (supportedModules.containsKey(moduleType))
            return true;
        return false;
    }

    private String getModuleName(int moduleType){
        if (supportedModules.containsKey(moduleType))
            return supportedModules.get(moduleType);
        return null;
    }
    /**
     * Each failure is logged and returned as null: a type not in the map, an empty name, a class
     * that is not found, a missing or failing constructor, or a class that is not an IModule.
     */
    private  <T extends IModule> Object  loadModule(int moduleType){
        try{
            if (!isSupportModule(moduleType)){
                FLogger.e(TAG,"The config of the naf is not support module typeCode:"+moduleType);
                return null;
            }

            String moduleName = getModuleName(moduleType);
            if (TextUtils.isEmpty(moduleName)) {
                FLogger.e(TAG,"the module type is exist ,but the name is not find in list");
                return null;
            }

            // The named class needs a no-argument constructor that this reflective call can reach.
            T module = (T) Class.forName(moduleName).getDeclaredConstructor().newInstance();
            module.setModuleName(moduleName);
            return module;
        }catch (Exception e){
            FLogger.Ex(TAG,e);
            return null;
        }
    }
    public CommonInterface getChannelModule(Context context){

        // If the manifest has no value, the map stays empty, so every later call reads the
        // manifest again and gets null.
        if (supportedModules.isEmpty())
            loadModuleInfo(context);
        // A null result is not cached, so loading is retried on each call until it succeeds; after
        // that the same instance is returned. The cast to CommonInterface happens outside
        // loadModule's try, so an IModule that is not a CommonInterface throws ClassCastException
        // here.
        if(channelModule==null){
            channelModule = (CommonInterface )ModuleFactory.getInstance().loadModule(Module_Channel);
        }
        return channelModule;
    }
    private void loadModuleInfo(Context context) {
        String userimp = ManifestUtil.getMetaString(context, META_KEY_USERIMP);
        if (!TextUtils.isEmpty(userimp)){
            supportedModules.put(Module_Channel,userimp);
            FLogger.d(TAG,"Cur Supported Module type: "+Module_Channel +", name:"+userimp);
        }else{
            FLogger.w(TAG,"meta naf_userimp has not declare in manifest ? ");
        }

    }


}
