package com.galvera.Galvera.communication.social;

public abstract interface FacebookLoginCallback
{
  public abstract void onError(FacebookProvider provider, Exception error);
  
  public abstract void onSuccess(FacebookProvider provider, String accessToken, long expiresAt, String scopes);
  
  /**
   * Login providers.
   */
  public static enum FacebookProvider
  {
    FACEBOOK,
    TWITTER,
    GOOGLE;
    
    /**
     * Parses a provider from its name, ignoring case.
     */
    public static FacebookProvider parse(String facebookProvider)
    {
        return valueOf(facebookProvider.toUpperCase());
    }
    
  }
}
