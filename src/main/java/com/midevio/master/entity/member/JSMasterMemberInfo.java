package com.midevio.master.entity.member;

/**
 * Member level of the current user; the base SDK has none to give.
 */
public class JSMasterMemberInfo {
}
