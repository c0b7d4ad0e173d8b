/*
 * Returns a named subfolder of the cache path, preferring external storage, and creates it when it
 * is missing.
 */
package io.almezo.common.util;

import com.blankj.utilcode.util.PathUtils;

import java.io.File;

/**
 * 获得缓存文件夹
 */
public class PathFileUtils {


        private void initFolder (File target){
            if (!target.exists()) {
                target.mkdirs();
            }
        }

        /**
         * This is an instance method, so callers need an object. An existing folder is returned as
         * it is.
         */
        public File getCacheFolder (String name){
            File target = new File(PathUtils.getCachePathExternalFirst(), name);
            initFolder(target);
            return target;
        }


}
