/*
 * Immutable options for HandyUpdate, built through Builder. The one option says whether to toast
 * when the app is already up to date.
 */
package com.android.tlkj.gaotang.update;

import android.content.Context;

/**
 * 更新检查的选项
 */
public class UpdateParam {
    /** 没有新版本时是否提示已是最新 */
    final boolean updatePrompt;

    private UpdateParam(Builder builder) {
        updatePrompt = builder.updatePrompt;
    }

    public static class Builder {
        /**
         * Stays false unless setUpdatePrompt is called.
         */
        private boolean updatePrompt;

        public Builder(Context context) {
        }

        public Builder setUpdatePrompt(boolean updatePrompt) {
            this.updatePrompt = updatePrompt;
            return this;
        }

        public UpdateParam build() {
            return new UpdateParam(this);
        }
    }
}
