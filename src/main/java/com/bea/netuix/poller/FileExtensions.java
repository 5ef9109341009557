package com.bea.netuix.poller;

/**
 * This class encapsulates the file extensions used by the framework
 */

public class FileExtensions {
   /**
    * The portlet file extension
    */
   public static final String PORTLET_FILE_EXTENSION  = ".portlet";
   /**
    * The shell file extension
    */
   public static final String SHELL_FILE_EXTENSION  = ".shell";
   /**
    * The look and feel file extension
    */
   public static final String LOOK_AND_FEEL_FILE_EXTENSION  = ".laf";
   /**
    * The menu file extension
    */
   public static final String MENU_FILE_EXTENSION  = ".menu";
   /**
    * The layout file extension
    */
   public static final String LAYOUT_FILE_EXTENSION  = ".layout";
   /**
    * The theme file extension
    */
   public static final String THEME_FILE_EXTENSION  = ".theme";
   /**
    * The page file extension
    */
   public static final String PAGE_FILE_EXTENSION  = ".page";
   /**
    * The book file extension
    */
   public static final String BOOK_FILE_EXTENSION  = ".book";

   /**
    * The list of file extensions
    */
   public static final String[] fileExtensions = { PORTLET_FILE_EXTENSION, PAGE_FILE_EXTENSION, BOOK_FILE_EXTENSION, SHELL_FILE_EXTENSION, LOOK_AND_FEEL_FILE_EXTENSION, MENU_FILE_EXTENSION,
                                                   LAYOUT_FILE_EXTENSION, THEME_FILE_EXTENSION };

   /**
    * Returns the extension of the file
    * @param name the name of the file
    * @return the extension of the file, or null if it has none
    */
   public static String getExtension(String name) {
      // The last dot anywhere in the name counts, even one in a directory name: "/a/home.portlet"
      // gives ".portlet", "x.tar.gz" gives ".gz", and "/v1.0/readme" gives ".0/readme". A null
      // name throws NullPointerException.
      int idx = name.lastIndexOf('.');
      if (idx < 0) {
        return null;
      }
      else {
        // The dot is kept, so the result compares equal to the constants above.
        return name.substring(idx);
      }
    }
}
