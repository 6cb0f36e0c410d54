/*
 * Models for file picking. FilePickOptions configures the picker, and PickFileResult returns a
 * StatusCode with the chosen files, each one a File. File.create turns the Uri values that
 * EmopPicker.pickFile resolves into entries for that result.
 */
package com.unionpay.emopsdk.emop.model;

import android.net.Uri;

import com.unionpay.emopsdk.emop.json.JsonKey;

import java.io.Serializable;

/**
 * 文件相关
 */
public class Picker {

    /**
     * 选择文件配置
     */
    public static class FilePickOptions implements Serializable {
        /**
         * isMultiple allows more than one selection, and acceptMediaTypes lists the allowed types.
         * Neither is checked here.
         */
        private static final long serialVersionUID = -654936655251486651L;

        @JsonKey("isMultiple")
        public boolean isMultiple;

        @JsonKey("acceptMediaTypes")
        public String[] acceptMediaTypes;

    }

    /**
     * 选择文件回调
     */
    public static class PickFileResult implements Serializable {

        private static final long serialVersionUID = 3444510800583901442L;

        @JsonKey("status")
        public StatusCode status;

        @JsonKey("files")
        public File[] files;

    }

    public static final class File implements Serializable {
        private static final long serialVersionUID = 2871632491305741623L;

        @JsonKey("name")
        public String name;

        @JsonKey("path")
        public String path;


        /**
         * Only path is filled in, from uri.toString(). name is left null, so any display name has
         * to be set separately.
         */
        public static File create(Uri uri) {
            File file = new File();

            file.path = uri.toString();
            return file;
        }
    }
}
