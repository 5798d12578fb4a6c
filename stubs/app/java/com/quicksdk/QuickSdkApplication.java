/*
 * Stand-in for the QuickSDK channel SDK's Application, which no package registry serves.
 * The channel SDK's own start-up is not rebuilt: this is a plain Application for JuHeApplication to extend.
 */
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
}
