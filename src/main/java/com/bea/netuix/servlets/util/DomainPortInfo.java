/*
 * Holds HTTP and HTTPS ports and domains as one request attribute, so getFromRequest later returns
 * the instance that setInRequest stored on the same request.
 */
package com.bea.netuix.servlets.util;

import javax.servlet.http.HttpServletRequest;

public class DomainPortInfo {
  private static final String REQUEST_KEY = "BEA_WLP_DomainPortInfo";

  /**
   * Both ports stay -1 until a caller assigns them.
   */
  public int port = -1;
  public int securePort = -1;
  public String domain;
  public String httpsDomain;

  public DomainPortInfo() {
  }

  public static void setInRequest(final HttpServletRequest request,
                                  final DomainPortInfo domainPortInfo) {
    request.setAttribute(DomainPortInfo.REQUEST_KEY, domainPortInfo);
  }

  public static DomainPortInfo getFromRequest(final HttpServletRequest request) {
    // Returns null if nothing was stored on this request.
    return (DomainPortInfo) request.getAttribute(DomainPortInfo.REQUEST_KEY);
  }
}
