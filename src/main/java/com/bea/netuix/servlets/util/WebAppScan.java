package com.bea.netuix.servlets.util;

import com.bea.netuix.util.Pair;
import com.bea.p13n.util.debug.Debug;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

import javax.servlet.ServletContext;

/**
 * Enumerate available GIFs, JPEGs, etc. in the webapp.  We do this to:
 *
 * <ol>
 * <li>Find new paths that have become available
 * <li>Avoid looking up resources that are not in the webapp.
 * </ol>
 */
public class WebAppScan {

  /**
   * This serves both as the root the scan starts from and as the marker that a child path is a
   * directory.
   */
  private static final String SLASH = "/";
  private static final Debug debug = Debug.getInstance(WebAppScan.class);

  // Cache the last complete scan result, since this scan may be
  // expensive.
  private static Pair<Collection<String>,Collection<String>> cachedScan =
    null;

  /**
   * Scans the webapp for 'known' resources and directories, skipping
   * WEB-INF and META-INF, and caches the result.
   *
   * @param servletContext the servlet context
   * @param okToUseCache whether to return the most recent scan, if any,
   * instead of scanning again.
   *
   * @return <code>cachedScan</code>
   */
  public static synchronized Pair<Collection<String>,Collection<String>>
    scan(final ServletContext servletContext, final boolean okToUseCache) {

    // After cache miss, scan directories/files looking for "knowns"
    // to describe to the client.

    if( okToUseCache && cachedScan != null )
      return cachedScan;

    // The real path may be null, for example when the webapp is served from an unexpanded archive.
    // Here it is only concatenated into the message.
    if( debug.ON ) {
      debug.out("Loading resources for webapp " +
                servletContext.getServletContextName() +
                " at real path " +
                servletContext.getRealPath("/"));
    }

    Collection<String> nextResources = new HashSet<String>();
    Collection<String> nextDirectories = new HashSet<String>();

    long timeSpentGettingResources = 0;

    if( debug.ON )
      debug.out("Loading resources for webapp " +
                servletContext.getServletContextName());

    long st = System.currentTimeMillis();

    // start at top of directories and traverse.
    Stack<String> stack = new Stack<String>();
    // This is an iterative depth-first walk, so deep directory trees cannot overflow the call
    // stack.
    stack.push(SLASH);

    while( ! stack.isEmpty() ) {

      final String root = stack.pop();
      long st2 = System.currentTimeMillis();
      Set<String> children = null;

      try {
        // Resource paths under a directory come back with a leading slash, and directories end
        // with "/".
        children = servletContext.getResourcePaths(root);
      } catch( NullPointerException npe ) {
        System.out.println("Error calling context.getResourcePaths( " + root + " )");
        throw npe;
      }
      long en2 = System.currentTimeMillis();
      timeSpentGettingResources += en2 - st2;
      // A null result means the path has no children, so the walk goes on to the next entry.
      if( children == null )
        continue;

      Iterator<String> iter = children.iterator();

      while( iter.hasNext() ) {
        final String child = iter.next();
        // This check keeps a container that lists the root among its own children from looping
        // forever.
        if( child.equals(root) )
          continue;

        // Skip webinf directory. (& metainfs)
        if (child.startsWith("/WEB-INF") || child.startsWith("/META-INF"))
          continue;

        // A directory is both recorded and pushed so that its contents get scanned too.
        if( child.endsWith(SLASH) ) {
          nextDirectories.add(child);
          stack.push(child);
        } else {
          // lastIndexOf is always less than the length, so every file path that reaches here is
          // added.
          int lastSlash = child.lastIndexOf("/");
          if( lastSlash < child.length() )
            nextResources.add(child);
        }
      }
    } // while


    if( debug.ON ) {
      long en = System.currentTimeMillis();
      int size = nextResources.size();

      debug.out("Files loaded in " + (en - st) +
               " milliseconds.  Total Resources:  " + size);
      debug.out("\ttime spent in context.getResources: " +
               timeSpentGettingResources);
    }

    Pair<Collection<String>,Collection<String>> newCachedScan =
      new Pair<Collection<String>,Collection<String>> (nextResources, nextDirectories);

    // Only a finished scan replaces the cache. The method is synchronized, so callers never see a
    // partial result.
    cachedScan = newCachedScan;
    return cachedScan;
  } // scan


}
