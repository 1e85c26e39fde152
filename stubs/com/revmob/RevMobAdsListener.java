/* Stand-in for the RevMob ad SDK: the callbacks the app overrides. */
package com.revmob;

public interface RevMobAdsListener {
    void onRevMobSessionIsStarted();
    void onRevMobSessionNotStarted(String error);
    void onRevMobAdReceived();
    void onRevMobAdNotReceived(String error);
    void onRevMobAdDismissed();
    void onRevMobAdClicked();
    void onRevMobAdDisplayed();
    void onRevMobVideoLoaded();
    void onRevMobVideoNotCompletelyLoaded();
    void onRevMobVideoStarted();
    void onRevMobVideoFinished();
    void onRevMobRewardedVideoLoaded();
    void onRevMobRewardedVideoNotCompletelyLoaded();
    void onRevMobRewardedPreRollDisplayed();
    void onRevMobRewardedVideoStarted();
    void onRevMobRewardedVideoFinished();
    void onRevMobRewardedVideoCompleted();
    void onRevMobEulaIsShown();
    void onRevMobEulaWasAcceptedAndDismissed();
    void onRevMobEulaWasRejected();
}
