package com.bea.netuix.poller;

import com.bea.netuix.i18n.NetUIxLogger;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.util.ServletLifecycleListener;
import com.bea.netuix.util.ServletLifecycleService;
import com.bea.netuix.xbeans.netuix.AbstractPortletType;
import com.bea.netuix.xbeans.netuix.BookType;
import com.bea.netuix.xbeans.netuix.MarkupDefinitionDocument;
import com.bea.netuix.xbeans.netuix.PageType;
import com.bea.netuix.xbeans.netuix.ThemeDocument;
import com.bea.netuix.xbeans.portal_support.RootDocument;
import com.bea.p13n.util.debug.Debug;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/*
 * A helper class for NetUIx to parse Node Documents
 * 
 * This class can take a given *.portlet, *.page, *.book or *.markup document 
 * and parse it according to the appropriate XMLBeans document. It is a 
 * singleton.
 */
public class ParsingHelper {

	/*
	 * Debug output for this class.
	 */
	private static Debug	debug	= Debug.getInstance(ParsingHelper.class);
	
	/**
	 * Creates the ParsingHelper singleton instance.
	 * 
	 * @param servletContext ParsingHelper uses this to read in xml files.
	 * @param doValidate True if the system should validate portal definition
	 *        files.
	 */
	public static void createInstance(ServletContext servletContext, boolean doValidate) {
		// Only the first call creates the helper and registers the destroy listener. Later calls
		// keep the existing instance, even if they pass a different context or validation flag. A
		// listener registration failure is only logged, and the instance is still kept.
		synchronized (ParsingHelper.class) {
			if (null == instance) {
				instance = new ParsingHelper(servletContext, doValidate);
				try {
					ServletLifecycleService.addServletLifecycleListener(
							servletContext, new ServletLifecycleListenerImpl());
				} catch (ServletException e) {
					NetUIxLogger.logTaskException("createInstance",
							ParsingHelper.class.getName(), e);
				}
			}
		}
	}

	/**
	 * Destroy the internal singleton
	 */
	private static void destroyInternal() {
		// Called on servlet destroy. Clearing the field lets the next createInstance bind a new
		// helper to the new context.
		synchronized (ParsingHelper.class) {
			instance = null;
		}
	}

	/**
	 * Accessor for the ParsingHelper Singleton instance.
	 * 
	 * @return The singleton instance.
	 */
	public static ParsingHelper getInstance() {
		// Returns null before createInstance or after destroy, so callers must check. The lock
		// makes the write from createInstance visible to this read.
		synchronized (ParsingHelper.class) {
			return instance;
		}
	}

	/**
	 * The single instance of this class.
	 */
	private static ParsingHelper	instance;
	/**
	 * The ServletContext to use when loading xml files.
	 */
	private ServletContext 	servletContext	= null;
	/**
	 * True if the portal definition files should be validated on load.
	 */
	private boolean			doValidate		= false;

	/**
	 * Sets the servletContext and doValidate flag.
	 * 
	 * @param servletContext The startup servletContext of the application.
	 * @param doValidate True if the system should validate portal definition
	 *        files.
	 */
	private ParsingHelper(final ServletContext servletContext, final boolean doValidate)
	{
		this.servletContext = servletContext;
		this.doValidate = doValidate;
	}
	
	/**
	 * Parse a given path and return back a generic XmlObject, which
	 * can be cast to more specific types as required. *.portlet, *.page and
	 * *.book files are recognized; anything else is parsed as *.markup.
	 * 
	 * @param path The resource path of the document to be parsed.
	 * @return The generic XmlObject, which can be cast to specific type.
	 */
	public XmlObject parse(final String path) {
		// The suffix match is case-sensitive, so "a.PAGE" is parsed as markup. A null path throws
		// NullPointerException here.
		if (path.endsWith(FileExtensions.PORTLET_FILE_EXTENSION)) {
			return parseToPortlet(path);
		}
		if (path.endsWith(FileExtensions.PAGE_FILE_EXTENSION)) {
			return parseToPage(path);
		}
		if (path.endsWith(FileExtensions.BOOK_FILE_EXTENSION)) {
			return parseToBook(path);
		}
		return parseToMarkupDocument(path);
	}

	/**
	 * Parses the given path to a MarkupDefinition document. The path does not
	 * match with an element of either a portlet, a book or a page document,
	 * then the assumption is that it must be a *.markup file.
	 * 
	 * @param pathname The resource path of the document to be parsed.
	 * @return The MarkupDefinition object.
	 */
	public MarkupDefinitionDocument.MarkupDefinition parseToMarkupDocument(
			final String pathname) {
		InputStream inputStream = null;
		MarkupDefinitionDocument.MarkupDefinition result = null;
		try {
			if (debug.ON) {
				debug.out("=================== pathname: " + pathname);
			}
			// A missing resource yields a null stream. It is logged and the method returns null
			// rather than throwing.
			inputStream = servletContext.getResourceAsStream(pathname);
			if (inputStream == null) {
				NetUIxLoggerFactory.getLogger().filePathDoesNotExist(pathname);
			} else {
				// Comments and whitespace are dropped on load. The no-validation option is set
				// only when doValidate is false.
				XmlOptions xmlOptions = new XmlOptions();
				xmlOptions.setLoadStripComments();
				xmlOptions.setLoadStripWhitespace();
				if (!doValidate) {
					xmlOptions.setCompileNoValidation();
				}
				result = MarkupDefinitionDocument.Factory.parse(inputStream,
						xmlOptions).getMarkupDefinition();
			}
		} catch (Throwable t) { // parse errors, etc
			// Catching Throwable turns any parse failure, including Errors, into a logged null
			// result.
			NetUIxLoggerFactory.getLogger().fileParseErrors(pathname,
					t.getMessage());
			return null; // don't return a partially populated object --
			// just forget it
		} finally {
			// A failure to close is ignored so it cannot replace the parsed result or the earlier
			// failure.
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException ioe) {
			}
		}
		return result;
	}

	/**
	 * Parses the given path to a Portlet document.
	 * 
	 * @param pathname The resource path of the document to be parsed.
	 * @return The AbstractPortlet object.
	 */
	public AbstractPortletType parseToPortlet(final String pathname) {
		InputStream inputStream = null;
		AbstractPortletType result = null;
		try {
			if (debug.ON) {
				debug.out("=================== pathname: " + pathname);
			}

			inputStream = servletContext.getResourceAsStream(pathname);
			if (inputStream == null) {
				NetUIxLoggerFactory.getLogger().filePathDoesNotExist(pathname);
			} else {
				XmlOptions xmlOptions = new XmlOptions();
				xmlOptions.setLoadStripComments();
				xmlOptions.setLoadStripWhitespace();
				if (!doValidate) {
					xmlOptions.setCompileNoValidation();
				}
				// The file is read through the generic Root wrapper. The result is null when the
				// root holds no AbstractPortlet, for example if a book file is passed here.
				RootDocument.Root root = RootDocument.Factory.parse(inputStream,
						xmlOptions).getRoot();
				// RootDocument is supposed to contain a virtual Root element
				// for generic loading of NetUIx config files, and it's supposed
				// to contain one and only one of the following sub-elements:
				// Book, Page, AbstractPortlet, or Theme.
				result = root.getAbstractPortlet();
			}
		} catch (Throwable t) { // parse errors, etc
			NetUIxLoggerFactory.getLogger().fileParseErrors(pathname,
					t.getMessage());
			return null; // don't return a partially populated object --
			// just forget it
		} finally {
			// close the stream via a finally block
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Throwable tcloseit) {
			}
		}
		return result;
	}

	/**
	 * Parses the given path to a Book document.
	 * 
	 * @param pathname The resource path of the document to be parsed.
	 * @return The Book object.
	 */
	public BookType parseToBook(final String pathname) {
		InputStream inputStream = null;
		BookType result = null;
		try {
			if (debug.ON) {
				debug.out("=================== pathname: " + pathname);
			}
			inputStream = servletContext.getResourceAsStream(pathname);
			if (inputStream == null) {
				NetUIxLoggerFactory.getLogger().filePathDoesNotExist(pathname);
			} else {
				XmlOptions xmlOptions = new XmlOptions();
				xmlOptions.setLoadStripComments();
				xmlOptions.setLoadStripWhitespace();
				if (!doValidate) {
					xmlOptions.setCompileNoValidation();
				}
				RootDocument.Root root = RootDocument.Factory.parse(inputStream,
						xmlOptions).getRoot();
				// RootDocument is supposed to contain a virtual Root element
				// for generic loading of NetUIx config files, and it's supposed
				// to contain one and only one of the following sub-elements:
				// Book, Page, AbstractPortlet, or Theme.
				result = root.getBook();
				// Falls back to a Book nested in a Theme. The result stays null when neither is
				// present.
				if (result == null) {
					// maybe it's a Theme ?
					ThemeDocument.Theme theme = root.getTheme();
					if (theme != null) {
						// if it is, then proceed as usual
						result = theme.getBook();
					}
				}
			}
		} catch (Throwable t) { // parse errors, etc
			NetUIxLoggerFactory.getLogger().fileParseErrors(pathname,
					t.getMessage());
			return null; // don't return a partially populated object --
			// just forget it
		} finally {
			// close the stream via a finally block
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Throwable tcloseit) {
			}
		}
		return result;
	}

	/**
	 * Parses the given path to a Page document.
	 * 
	 * @param pathname The resource path of the document to be parsed.
	 * @return The Page object.
	 */
	public PageType parseToPage(final String pathname) {
		InputStream inputStream = null;
		PageType result = null;
		try {
			if (debug.ON) {
				debug.out("=================== pathname: " + pathname);
			}

			inputStream = servletContext.getResourceAsStream(pathname);
			if (inputStream == null) {
				NetUIxLoggerFactory.getLogger().filePathDoesNotExist(pathname);
			} else {
				XmlOptions xmlOptions = new XmlOptions();
				xmlOptions.setLoadStripComments();
				xmlOptions.setLoadStripWhitespace();
				if (!doValidate) {
					xmlOptions.setCompileNoValidation();
				}
				RootDocument.Root root = RootDocument.Factory.parse(inputStream,
						xmlOptions).getRoot();
				// RootDocument is supposed to contain a virtual Root element
				// for generic loading of NetUIx config files, and it's supposed
				// to contain one and only one of the following sub-elements:
				// Book, Page, AbstractPortlet, or Theme.
				result = root.getPage();
				// Falls back to a Page nested in a Theme. The result stays null when neither is
				// present.
				if (result == null) {
					// maybe it's a Theme ?
					ThemeDocument.Theme theme = root.getTheme();
					if (theme != null) {
						// if it is, then proceed as usual
						result = theme.getPage();
					}
				}
			}
		} catch (Throwable t) { // parse errors, etc
			NetUIxLoggerFactory.getLogger().fileParseErrors(pathname,
					t.getMessage());
			return null; // don't return a partially populated object --
			// just forget it
		} finally {
			// close the stream via a finally block
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Throwable tcloseit) {
			}
		}
		return result;
	}
	
	/**
	 * Servlet lifecycle listener implementation for singleton reset.
	 */
    private static final class ServletLifecycleListenerImpl extends
        ServletLifecycleListener
    {

        /**
         * Version Identifier for the Serializable interface.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Drops the singleton so it does not keep the destroyed ServletContext.
		 */
		@Override
		public void destroy(ServletContext servletContext) {
            ParsingHelper.destroyInternal();
        }
    }	

}
