// Stand-in for the Facebook SDK's login result; the login's token is made current.
package com.facebook.login;

public class LoginResult {
}
