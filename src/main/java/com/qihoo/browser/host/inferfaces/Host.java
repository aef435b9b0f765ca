/*
 * Gives access to facts about the hosting app: build type and flavor, analytics key, channel,
 * metadata, version code and name, the logging switch and a set of device and install identifiers.
 * getResourceId takes one of the NRI_* identity codes.
 */
package com.qihoo.browser.host.inferfaces;

import accountx.BuildFlavor;
import accountx.BuildType;

import android.os.Bundle;

import com.qihoo.messenger.annotation.Keep;

@Keep
public interface Host {
    BuildType getHostBuildType();

    BuildFlavor getHostFlavor();

    String getHostQdasKey();

    String getChannel();

    Bundle getHostMetaData();

    int getHostVersionCode();

    String getHostVersionName();

    boolean isHostLogEnable();

    String getM1();

    String getM2();

    String getBid();

    String getUUID();

    String getAndroidId();

    String getVerifyId();

    String getOAID();

    String getIMEI();

    String getAID();

    String getAAid();

    /**
     * NRI_DEFAULT is -1, and the other identity codes run from 0 to 4.
     */
    int NRI_DEFAULT = -1;
    int NRI_DOWNLOAD = 0;
    int NRI_DOWNLOAD_FAILED = 1;
    int NRI_DOWNLOAD_WARN = 2;
    int NRI_TICKET = 3;
    int NRI_TRANSLATE = 4;
    int getResourceId(int identity);
}
