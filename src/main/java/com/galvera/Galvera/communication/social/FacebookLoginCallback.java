/*
 * Callback contract for a social login: it reports either an error or an access token with its
 * expiry and scopes, tagged with the provider.
 */
package com.galvera.Galvera.communication.social;

public abstract interface FacebookLoginCallback
{
  public abstract void onError(LoginProvider provider, Exception error);
  
  public abstract void onSuccess(LoginProvider provider, String accessToken, long expiresAt, String scopes);
  
  /**
   * Login providers.
   */
  public static enum LoginProvider
  {
    FACEBOOK,
    TWITTER,
    GOOGLE;
    
    /**
     * Parses a provider from its name, ignoring case.
     */
    public static LoginProvider parse(String name)
    {
        // valueOf throws IllegalArgumentException for an unknown name, for example "yahoo" becomes
        // "YAHOO", which matches no constant.
        return valueOf(name.toUpperCase());
    }
    
  }
}
