/*
 * Holds four log switches built through the nested Builder. The Builder starts every flag at true,
 * and each setter overwrites one flag and returns the same Builder for chaining. build copies the
 * four flags into a new SDKLogConfig through the package-private constructor.
 */
package com.dream.api.bean;

public class SDKLogConfig {
    public boolean isPrintSupportLog;
    public boolean isPrintNoSupportLog;
    public boolean isPrintTryCatchExceptionLog;
    public boolean isPrintAllLog;

    /**
     * Copies the flag values, so changing the Builder after build does not affect configs already
     * built.
     */
    SDKLogConfig(Builder builder) {
        this.isPrintSupportLog = builder.isPrintSupportLog;
        this.isPrintNoSupportLog = builder.isPrintNoSupportLog;
        this.isPrintTryCatchExceptionLog = builder.isPrintTryCatchExceptionLog;
        this.isPrintAllLog = builder.isPrintAllLog;
    }

    /**
     * A Builder can be reused. Calling build twice gives two independent configs holding the flags
     * as they were at each call.
     */
    public static class Builder {
        boolean isPrintSupportLog = true;
        boolean isPrintNoSupportLog = true;
        boolean isPrintTryCatchExceptionLog = true;
        /**
         * With every default true, new Builder().build() yields a config with all four switches
         * on; setPrintAllLog(false) clears only isPrintAllLog.
         */
        boolean isPrintAllLog = true;

        /**
         * @param isPrintSupportLog true 允许打印支持日志，false 不允许打印支持日志，默认是true
         * @return Builder
         */
        public Builder setPrintSupportLog(boolean isPrintSupportLog) {
            this.isPrintSupportLog = isPrintSupportLog;
            return this;
        }

        /**
         * @param isPrintNoSupportLog true允许打印不支持日志，false不允许打印不支持日志，默认为true
         * @return Builder
         */
        public Builder setPrintNoSupportLog(boolean isPrintNoSupportLog) {
            this.isPrintNoSupportLog = isPrintNoSupportLog;
            return this;
        }

        /**
         * @param isPrintTryCatchExceptionLog true允许打印捕捉到的异常日志，false不允许打印捕捉到的异常日志，默认为true
         * @return Builder
         */
        public Builder setPrintTryCatchExceptionLog(boolean isPrintTryCatchExceptionLog) {
            this.isPrintTryCatchExceptionLog = isPrintTryCatchExceptionLog;
            return this;
        }

        /**
         * @param isPrintAllLog 是否打印所有日志，默认为true
         * @return Builder
         */
        public Builder setPrintAllLog(boolean isPrintAllLog) {
            this.isPrintAllLog = isPrintAllLog;
            return this;
        }

        public SDKLogConfig build() {
            return new SDKLogConfig(this);
        }
    }
}
