package com.torderia.common.utils.ad;

/**
 * Ad events. Some events have two names: AdDelegaterGDT calls onError, onCache and onComplete,
 * whose defaults pass on to onFail, onCached and onPlayFinish.
 */
public abstract class ADListener {

    public abstract void onShow();

    public abstract void onClick();

    public abstract void onAdReward();

    public void onError(AdDelegater delegater) {
        onFail();
    }

    public void onFail() {
    }

    public void onCache() {
        onCached();
    }

    public void onCached() {
    }

    public void onComplete() {
        onPlayFinish();
    }

    public void onPlayFinish() {
    }

    public void onClose() {
    }

    public void onSkip() {
    }
}
