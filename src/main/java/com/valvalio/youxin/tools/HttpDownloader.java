/*
 * Fetches text and files over HTTP: download and getInputStreamFromUrl open plain URL connections,
 * the downFile overloads hand the URL to FileUtils to write a file once FileUtils.removeFile
 * returns true, and post and getPost send one form-encoded parameter. Most errors are printed and
 * become an empty string, null or -1 instead of an exception; getPost rethrows only connect
 * timeouts. Calls share no state: each POST builds its own client and shuts down its connection
 * manager before returning.
 */
package com.valvalio.youxin.tools;

import com.valvalio.youxin.service.DownloadFileService;
import com.valvalio.youxin.service.DownloadService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpDownloader {

    /**
     * Reads the response line by line and joins the lines with no separator, so "a\nb" comes back
     * as "ab". On any failure it returns the text read so far, often "".
     */
    public String download(String urlStr){
        BufferedReader buffer = null;
        StringBuffer sb = new StringBuffer();
        try { 
            URL url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
            buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            String line;
            while((line = buffer.readLine()) != null)
                sb.append(line);
            
        } catch (Exception e) {
            e.printStackTrace();            
        }
        finally
        {
            // The reader is null when the connection failed before the stream was wrapped, so
            // there is nothing to close.
            if(buffer != null){
	            try
	            {
	                buffer.close();
	            }
	            catch (IOException e)
	            {
	                e.printStackTrace();
	            }
            }
        }
        return sb.toString();
    }
    /**
     * Returns 0 when the file was written, and also when FileUtils.removeFile returns false, in
     * which case nothing is downloaded. Returns -1 when the write returned null or an exception
     * was thrown; the MD5 and service are passed to FileUtils unchanged.
     */
    public int downFile(String urlStr,String path,String fileName,String fileMd5,DownloadFileService service){
        try
        {
            FileUtils fileUtils = new FileUtils();
            if(FileUtils.removeFile(fileName,path)){
            	File resultFile = fileUtils.write2SDFromInput(urlStr,path,fileName,fileMd5,service);
                    if(null!= resultFile)
                    {
                            return 0;
                    }
                    return -1;
            }
            else
            {
                    return 0;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }
    /**
     * Same return codes as the MD5 overload, with the write done by the FileUtils overload that
     * takes a DownloadService.
     */
    public int downFile(String urlStr,String path,String fileName,DownloadService service){
        try
        {
            FileUtils fileUtils = new FileUtils();
            if(FileUtils.removeFile(fileName,path)){
            	File resultFile = fileUtils.write2SDFromInput(urlStr,path,fileName,service);
                    if(null!= resultFile)
                    {
                            return 0;
                    }
                    return -1;
            }
            else
            {
                    return 0;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }
    /**
     * This overload opens the stream itself rather than leaving it to FileUtils, so it owns the
     * stream and closes it in the finally block whether the write succeeds, returns null or
     * throws.
     */
    public int downFile(String urlStr,String path,String fileName){
            InputStream inputStream = null;
            try
            {
                    if(FileUtils.removeFile(fileName,path)){
                            inputStream = getInputStreamFromUrl(urlStr);
                            File resultFile = FileUtils.write2SDFromInput(path,fileName,inputStream);
                            if(null!= resultFile)
                            {
                                    return 0;
                            }
                            return -1;
                    }
                    else
                    {
                            return 0;
                    }
            }
            catch (Exception e)
            {
                    e.printStackTrace();
                    return -1;
            }
            finally{
                    if(inputStream != null){
                            try
                            {
                                    inputStream.close();
                            }
                            catch (IOException e)
                            {
                                    e.printStackTrace();
                            }

                    }
            }
    }

    public InputStream getInputStreamFromUrl(String urlStr,DownloadService service) throws Exception{
            URL url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
            InputStream inputStream = urlConn.getInputStream();
            return inputStream;
    }
    /**
     * The stream is returned open and belongs to the caller, who must close it.
     */
    public InputStream getInputStreamFromUrl(String urlStr) throws Exception{
            URL url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
            InputStream inputStream = urlConn.getInputStream();
            return inputStream;
    }
    /**
     * Sends paramName=paramValue as a UTF-8 form body and returns the response body, joined
     * without line separators, only on status 200; any other status or any exception gives null.
     */
    public String post(URI httpUrl,String paramName,String paramValue){
        BufferedReader br = null;
        StringBuffer sb = new StringBuffer();
        InputStream is = null;
        HttpClient client = null;
        HttpPost httpRequest = new HttpPost(httpUrl);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
        params.add(new BasicNameValuePair(paramName, paramValue));  
        try  {  
                HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");  
                httpRequest.setEntity(entity);  
                client = new DefaultHttpClient();  
                HttpResponse response = client.execute(httpRequest);
                HttpEntity httpEntity = response.getEntity();
                if(response.getStatusLine().getStatusCode()== HttpStatus.SC_OK){
                	is = httpEntity.getContent();
                    sb = new StringBuffer();
                    br = new BufferedReader(new InputStreamReader(is));
                    String line ;
                    while((line=br.readLine()) != null)
                        sb.append(line);
                    return sb.toString();
            }
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally {
        	if(is != null) {
        		try {
        			is.close();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        	if(br != null){
	        	try {
	    			br.close();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
        	}
        	// Shuts down the client's connection manager, so a client is never reused across
        	// calls.
        	client.getConnectionManager().shutdown(); 
        }  
        return null; 
        
    }
    /**
     * Like post, but adds a fixed softwareid field, uses a configured thread-safe connection
     * manager and decodes the body as UTF-8 with EntityUtils. A connect timeout is rethrown as
     * Exception("time out"); other failures still give null.
     */
    public String getPost(URI httpUrl,String paramName,String paramValue) throws Exception{
    	HttpResponse response = null;
    	HttpClient client = null;
        HttpPost httpRequest = new HttpPost(httpUrl);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
        params.add(new BasicNameValuePair(paramName, paramValue));  
        try  {  
        	params.add(new BasicNameValuePair("softwareid", "200"));
        	HttpParams params1 = new BasicHttpParams();
        	HttpProtocolParams.setVersion(params1, HttpVersion.HTTP_1_1);
        	HttpProtocolParams.setContentCharset(params1, HTTP.DEFAULT_CONTENT_CHARSET);
        	HttpProtocolParams.setUseExpectContinue(params1, true);

        	// The pool allows up to 800 connections in total and waits at most 60 s (60 * 1000 ms)
        	// for a free one.
        	ConnManagerParams.setMaxTotalConnections(params1, 800);
        	ConnManagerParams.setTimeout(params1, 60 * 1000);

        	// Connecting may take 8 s and each socket read 10 s. Only the connect limit becomes
        	// the "time out" exception below; a read timeout is printed and gives null.
        	HttpConnectionParams.setConnectionTimeout(params1, 8 * 1000);
        	HttpConnectionParams.setSoTimeout(params1, 10 * 1000);

        	SchemeRegistry schReg = new SchemeRegistry();
        	// Plain HTTP is registered on port 80 and HTTPS on 443, so either kind of URL can be
        	// opened.
        	schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        	schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),
        			443));

        	ClientConnectionManager conManager = new ThreadSafeClientConnManager(
        			params1, schReg);
            HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);  
            httpRequest.setEntity(entity);  
            client = new DefaultHttpClient(conManager, params1);  
            response = client.execute(httpRequest);
            HttpEntity httpEntity = response.getEntity();
            if(response.getStatusLine().getStatusCode()== HttpStatus.SC_OK){
            	CharSequence sb =EntityUtils.toString(httpEntity, HTTP.UTF_8);
            	return sb.toString();
            }
        } catch(ConnectTimeoutException e){
        	throw new Exception("time out");
        }catch (Exception e) {  
            e.printStackTrace();  
        } finally {
        	
        	// Each call builds its own pool and shuts it down here, so the 800-connection limit
        	// applies to one request, not across calls.
        	client.getConnectionManager().shutdown(); 
        }  
        return null; 
        
    }
}
