package com.mimetec.stalkertv.server;

import unnamed.ActivationCode;
import unnamed.cww;
import unnamed.cxr;
import unnamed.cyf;

/**
 * source=android is fixed in the path string, so callers pass only the eight values, each sent
 * under the key written beside it.
 */
public interface InAppPurchaseApi {
    @cxr(a = "api/v1/activation-codes?source=android")
    cww<ActivationCode> getActivationCode(
            @cyf(a = "meta_1") String email,
            @cyf(a = "meta_2") String locale,
            @cyf(a = "meta_3") String model,
            @cyf(a = "smac_data[app_version]") String appVersion,
            @cyf(a = "smac_data[android_version]") String androidVersion,
            @cyf(a = "packageName") String packageName,
            @cyf(a = "productId") String productId,
            @cyf(a = "token") String token
    );
}
