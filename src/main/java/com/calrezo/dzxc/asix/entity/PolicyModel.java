/*
 * Public fields mirror the reply's JSON, the policy text sitting under obj.privContent.
 */
package com.calrezo.dzxc.asix.entity;

/** Answer of api/getPolicy: {"code":200,"obj":{"privContent":"..."}}. */
public class PolicyModel {
    public int code;
    public Obj obj;

    public static class Obj {
        public String privContent;
    }
}
