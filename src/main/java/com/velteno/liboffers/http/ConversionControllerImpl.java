/*
 * Sends start and store conversion events through a REST service controller and writes each
 * outcome into the caller's CallbackContainer as success, result and reason. Each post first
 * checks its arguments, then calls lazyInit, then makes the REST call. Any Throwable from that
 * call is caught and its message becomes the reason. The server URL can be changed at any time and
 * is used by the next post.
 */
package com.velteno.liboffers.http;

import com.velteno.liboffers.http.REST.ConversionRESTService;
import com.velteno.liboffers.http.REST.Restlet.ConversionRestletServiceController;
import com.velteno.liboffers.model.CallbackContainer;
import com.velteno.liboffers.model.ConversionResponse;

import org.restlet.resource.ResourceException;

public class ConversionControllerImpl implements ConversionController
{
  /**
   * Default server address, used until updateConversionServerUrl replaces it.
   */
  private String conversionServerUrl = "http://tracker.example:8080/ConversionTracker/";

  private ConversionRESTService conversionRESTServiceController;

  /**
   * Runs on every post, not only the first, so each call gets a new controller bound to the URL
   * current at that moment.
   */
  private void lazyInit(){
    // Create the conversion RESTlet controller
    conversionRESTServiceController = new ConversionRestletServiceController();
    conversionRESTServiceController.initialiseWithURL(conversionServerUrl);
  }

  @Override
  public void updateConversionServerUrl(String newUrl) {
    // compareTo returns 0 only for equal strings, so an unchanged URL is skipped. A null newUrl
    // throws NullPointerException here.
    if (newUrl.compareTo(conversionServerUrl) != 0){
      // Update if the controller has been initialised
      if (conversionRESTServiceController != null){
        conversionRESTServiceController.initialiseWithURL(newUrl);
      }
      // Save new url
      conversionServerUrl = newUrl;
    }
  }

  @Override
  public void postStartEvent(CallbackContainer<ConversionResponse> callbackContainer, String transactionId, String appId) {
    if (callbackContainer == null) {throw new IllegalArgumentException("No callbackContainer");}
    if (transactionId == null || transactionId.isEmpty()){throw new IllegalArgumentException("No trackingId");}
    if (appId == null || appId.isEmpty()){throw new IllegalArgumentException("No target bundle ID");}

    lazyInit();

    ConversionResponse response = null;
    int responseCode = 0;
    try {
      response = conversionRESTServiceController.startEvent(transactionId, appId);
    } catch (final Throwable e) {
      if (e instanceof ResourceException){
        // Only a ResourceException carries a status code. Any other Throwable leaves responseCode
        // at 0, so it falls to the failure branch.
        responseCode = ((ResourceException) e).getStatus().getCode();
      }
      callbackContainer.setReason(e.getLocalizedMessage());
    }

    // A 404 counts as success with no result and clears the reason set in the catch. For example,
    // a ResourceException with status 404 gives success true, result null, reason null.
    if (responseCode == 404){
      callbackContainer.setSuccess(true);
      callbackContainer.setReason(null);
      callbackContainer.setResult(null);
    } else if (response == null){
      callbackContainer.setSuccess(false);
      callbackContainer.setResult(null);
    } else {
      callbackContainer.setSuccess(true);
      callbackContainer.setResult(response);
      callbackContainer.setReason(null);
    }
  }

  @Override
  public void postStoreEvent(CallbackContainer<String> callbackContainer, String transactionId, String sourceAppId, String targetAppId) {
    if (callbackContainer == null) {throw new IllegalArgumentException("No callbackContainer");}
    if (transactionId == null || transactionId.isEmpty()){throw new IllegalArgumentException("No trackingId");}
    if (targetAppId == null || targetAppId.isEmpty()){throw new IllegalArgumentException("No target bundle ID");}
    if (sourceAppId == null || sourceAppId.isEmpty()){throw new IllegalArgumentException("No source bundle ID");}

    lazyInit();

    String response = null;
    try {
      response = conversionRESTServiceController.storeEvent(transactionId, sourceAppId, targetAppId);
    } catch (final Throwable e) {
      callbackContainer.setReason(e.getLocalizedMessage());
    }
    // There is no 404 case here, so any exception or null response is a failure.
    if (response == null){
      callbackContainer.setSuccess(false);
      callbackContainer.setResult(null);
    } else {
      callbackContainer.setSuccess(true);
      callbackContainer.setResult(response);
      callbackContainer.setReason(null);
    }
  }
}
