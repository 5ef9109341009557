package com.bea.netuix.servlets.services;

/**
 * A wrapper around weblogic specific services used in NetUI's webapps.
 * This is the full version; it currently adds nothing to the light version.
 */
public class WlsFullCommonWebappServices
      extends WlsLightCommonWebappServices
{
  
}
