package com.drarotro.easycapture.core.services.accounting.export;

import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;

import java.io.InputStream;

/**
 * An exported bundle whose exportation produced a file to hand to the client (content, name and content type).
 */
public class ExportedBundleFile extends ExportedBundle {

  private InputStream file;
  private String      fileName;
  private String      contentType;

  /**
   * class constructor with associated bundle that have been exported and if
   * the exportation have worked fine
   *
   * @param bundle the bundle that have been exported
   * @param result true if the exportation have worked fine.
   *               false if not
   */
  public ExportedBundleFile(AccountEntryBundle bundle,
                            boolean            result){
    super(bundle, result);
  }

  /**
   * @return the content of the exported file
   */
  public InputStream getFile() {
    return file;
  }

  /**
   * @param file the content of the exported file
   */
  public void setFile(InputStream file) {
    this.file = file;
  }

  /**
   * @return the name of the exported file, extension included
   */
  public String getFileName() {
    return fileName;
  }

  /**
   * @param fileName the name of the exported file, extension included
   */
  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  /**
   * @return the MIME type of the exported file
   */
  public String getContentType() {
    return contentType;
  }

  /**
   * @param contentType the MIME type of the exported file
   */
  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

}
