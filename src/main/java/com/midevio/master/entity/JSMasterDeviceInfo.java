package com.midevio.master.entity;

/**
 * Device data slot of the SDK; JSMasterBaseSDK keeps one, empty until a channel fills it.
 */
public class JSMasterDeviceInfo {
}
