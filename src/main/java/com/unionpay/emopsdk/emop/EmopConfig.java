package com.unionpay.emopsdk.emop;

import java.io.Serializable;

public class EmopConfig implements Serializable {
/**
 * getValue returns the same text as each constant's name.
 */
public enum LoginType {
    OAuth("OAuth"),
    SSO("SSO");
    private final String value;
    
    LoginType(String value) {
this.value = value;}
    
	public String getValue() {
return value;}
}
	private LoginType loginType;
	private String orgId;
	
	public LoginType getLoginType() {
return loginType;}
public String getOrgId() {
return orgId;}
/**
 * Setters return this so calls chain; fields left unset stay null.
 */
public EmopConfig setLoginType(LoginType loginType) {
this.loginType = loginType; return this;}
public EmopConfig setOrgId(String orgId) {
this.orgId = orgId; return this;}
	
	
}
