/*
 * Filters a directory scan: subdirectories pass unless named WEB-INF, and plain files pass only
 * when their name ends with one of the suffixes listed in FileExtensions.
 */
package com.bea.netuix.poller;

import java.io.File;
import java.io.FilenameFilter;

/**
 * <code>FilenameFilter</code>implementation that holds the list of interesting files for the files poller
 */

public class FrameworkFilenameFilter implements FilenameFilter {
  @Override
  public boolean accept(File dir, String name) {
    File file = new File(dir,name);
    if (file.isDirectory()) {
      if ("WEB-INF".equals(name)) {
	return false;
      }

      return true;
     }
     else {
       String[] fileExtensions = FileExtensions.fileExtensions;
       for (int i = 0; i < fileExtensions.length; i++) {
	 // The suffix match is case-sensitive, so "a.PAGE" is rejected while "a.page" is accepted.
	 if (name.endsWith(fileExtensions[i])) {
	   return true;
	  }
       }
       return false;
     }
  }
}
