/*
 * Downloads one question image with a low-priority Volley GET and writes the bytes into the app's
 * image cache directory under the same name. The parsed result is null, and delivery does nothing.
 * The URL folder is the sum of the first two characters modulo 8: for "ab.png", 97 plus 98 is 195,
 * and 195 % 8 is 3.
 */
package com.landelia.fundqualification.service;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.landelia.fundqualification.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class QuestionImageRequest
  extends Request
{
  private String fileName;
  
  public QuestionImageRequest(String fileName, Response.Listener listener, Response.ErrorListener errorListener)
  {
    // Images are spread over 8 folders, chosen by the sum of the first two characters of the name
    super(Method.GET, "http://oss.example/questions/" + (fileName.charAt(0) + fileName.charAt(1)) % 8 + "/" + fileName, errorListener);
    setRetryPolicy(new DefaultRetryPolicy(5000, 10, 2.0F));
    this.fileName = fileName;
  }
  
  /**
   * Joins the cache directory and file name with no separator, so the directory string must end in
   * one. Null body data, or a path that resolves outside the directory, yields a ParseError. An
   * exception while writing is only printed, and the request still reports success.
   */
  private Response saveImage(NetworkResponse response)
  {
    byte[] data = response.data;
    try
    {
      String cacheDir = AppUtils.getInstance().getImageCacheDir();
      File file = new File(cacheDir + this.fileName);
      if (data == null) {
        return Response.error(new ParseError(response));
      }
      if (!isInDirectory(cacheDir, file)) {
        return Response.error(new ParseError(response));
      }
      FileOutputStream stream = new FileOutputStream(file);
      try
      {
        stream.write(data, 0, data.length);
      }
      finally
      {
        stream.close();
      }
      return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
  }
  
  /**
   * Appending "x" and taking the parent turns "/cache/" into "/cache". Its canonical form plus a
   * separator is the prefix the file's canonical path must start with. With "/cache/" and the name
   * "../a.png", the file resolves to "/a.png", so the check fails.
   */
  private static boolean isInDirectory(String dir, File file)
    throws IOException
  {
    File base = new File(dir + "x").getParentFile();
    String basePath = (base == null ? new File("") : base).getCanonicalPath();
    if (!basePath.endsWith(File.separator)) {
      basePath = basePath + File.separator;
    }
    return file.getCanonicalPath().startsWith(basePath);
  }
  
  // The image is only written to the cache directory; nothing is delivered
  protected final void deliverResponse(Object result) {}
  
  public final Request.Priority getPriority()
  {
    return Request.Priority.LOW;
  }
  
  /**
   * Catches only Error; exceptions are already caught inside saveImage.
   */
  protected final Response parseNetworkResponse(NetworkResponse response)
  {
    try
    {
      Response result = saveImage(response);
      return result;
    }
    catch (Error e)
    {
      return Response.error(new ParseError(e));
    }
  }
}
