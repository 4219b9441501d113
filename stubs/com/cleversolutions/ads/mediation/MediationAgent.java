// Stand-in for the mediation host SDK (not this project's code): the base of an ad agent, which the
// host binds to its adapter and info, drives, and which records what the agent reports.
package com.cleversolutions.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import com.cleversolutions.basement.CASHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

public abstract class MediationAgent {
    /** What the agent reported, in order, for the host to read. */
    public final List<String> events = new ArrayList<>();
    private MediationAdapter adapter;
    private MediationInfo info;
    /** Loaded and not yet shown, failed or disposed. */
    boolean cached;

    public void bind(MediationAdapter adapter, MediationInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    public abstract String getVersionInfo();

    public void requestAd() {
        cached = false;
    }

    public void showAd() {
    }

    public boolean isAdCached() {
        return cached;
    }

    public boolean isAdReady() {
        return isAdCached();
    }

    public void disposeAd() {
        cached = false;
    }

    void report(String event) {
        events.add(event);
    }

    public void onAdLoaded() {
        cached = true;
        report("loaded");
    }

    public void onAdFailedToLoad(String message) {
        onAdFailedToLoad(message, 10f);
    }

    public void onAdFailedToLoad(String message, float retryInSeconds) {
        cached = false;
        report("failed: " + message);
    }

    public void onAdShown() {
        cached = false;
        report("shown");
    }

    public void onAdClicked() {
        report("clicked");
    }

    public void onAdClosed() {
        report("closed");
    }

    public void onAdCompleted() {
        report("completed");
    }

    public void showFailed(String message, long delayMillis) {
        report("show failed: " + message);
    }

    public void onAdFetched(double cpm) {
        report("price " + cpm);
    }

    public void requestMainThread() {
        CASHandler.INSTANCE.mainUnsafe(this::onRequestMainThread);
    }

    public void onRequestMainThread() {
    }

    public boolean isAdReadyMainThread() {
        return false;
    }

    public final boolean checkAdReadyMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) return isAdReadyMainThread();
        FutureTask<Boolean> task = new FutureTask<>(this::isAdReadyMainThread);
        CASHandler.INSTANCE.mainUnsafe(task);
        try {
            return task.get();
        } catch (Exception e) {
            return false;
        }
    }

    public void destroyMainThread(Object target) {
        if (target != null) CASHandler.INSTANCE.mainUnsafe(() -> onDestroyMainThread(target));
    }

    public void onDestroyMainThread(Object target) {
    }

    public Activity findActivity() {
        return getContextService().getActivity();
    }

    public ContextService getContextService() {
        return adapter.contextService;
    }

    public Context getContext() {
        return getContextService().getContext();
    }

    public boolean isDemo() {
        return info.isDemo();
    }

    public void log(String message) {
        Log.d("CAS", adapter.getNetwork() + ": " + message);
    }

    public void warning(String message) {
        adapter.warning(message);
    }
}
