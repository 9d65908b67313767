/*
 * Downloads an offer's image from its image URL into bytes and stores them on the Offer.
 * downloadImageDataForOffer makes up to two attempts, then posts downloadFinished to the main
 * looper whatever the outcome, always with updateCache true. The caller therefore learns the
 * result on the main thread, even though this method blocks while reading.
 */
package com.velteno.liboffers.http;

import android.content.Context;
import android.os.Handler;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.utils.OffersLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidParameterException;

public class OfferImageDataClientImpl implements OfferImageDataClient {
	
	Context context;

	@Override
	public void downloadImageDataForOffer(final Offer offer, final OfferImageDataClient.OfferImageDataClientResultHandler handler) {
		boolean success = false;
		try {
			success = doDownloadImageDataForOffer(offer);
		} catch(Throwable t) {
			OffersLog.e("Offers", "Error downloading image data for offer - " + t.getLocalizedMessage());
			t.printStackTrace();
		}
		
		// A failed or throwing first attempt gets one more try. After that, the failure is passed
		// to the handler.
		if (!success) {
			// Retry
			try {
				success = doDownloadImageDataForOffer(offer);
			} catch(Throwable t) {
				OffersLog.e("Offers", "Error downloading image data for offer on retry - " + t.getLocalizedMessage());
				t.printStackTrace();
			}
		}
		
		try {
			OffersLog.d("Offers", "Informing handler of image download finished");
			final boolean finalSuccess = success;
			// Posting to the main looper means the handler never runs on the download thread.
			new Handler(context.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					handler.downloadFinished(finalSuccess, offer, true);
				}
			});
		} catch(Throwable t) {
			OffersLog.e("Offers", "Error occurred whilst calling downloadFinished - "  + t.getLocalizedMessage());
			t.printStackTrace();
		}
	}

	/**
	 * Returns false when reading the stream fails. Bad input, a malformed URL or a failure to open
	 * the connection throws instead, and the caller treats that as failure too.
	 */
	private boolean doDownloadImageDataForOffer(Offer offer) throws IOException {
		boolean result;
		
		if (offer == null) {
			throw new InvalidParameterException("Null offer");
		} else if (offer.getImage() == null || offer.getImage().isEmpty()) {
			throw new InvalidParameterException("No image name (url) supplied");
		}

		URL imageURL = null;
		try {
			imageURL = new URL(offer.getImage());
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new InvalidParameterException("Invalid URL in offer data " + offer.getImageName()); 
		}
		
		URLConnection connection = imageURL.openConnection();
		// -1 when the server gives no length, which makes readImageBytes read until end of stream.
		int contentLength = connection.getContentLength();
		byte[] resultBytes = null;
		
		DataInputStream is = null;
		
		try {
			is = new DataInputStream(connection.getInputStream());
			resultBytes = readImageBytes(is, contentLength);
			result = true;
		} catch (IOException e) {
			OffersLog.e("Offers", "Error reading stream");
			result = false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Throwable t) {
					
				}
			}
		}
		
		if (result) {
			// The bitmap is set only on success, which is what downloadFinished checks.
			offer.setBitmapData(resultBytes);
		}
		
		return result;
	}

	private static byte[] readImageBytes(InputStream is, int expectedLength) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int total = 0;
		// With a known length the loop stops once that many bytes are read. For 20000 bytes it
		// reads 8192, 8192, then 3616. An early end of stream throws EOFException, which the
		// caller counts as failure.
		while (expectedLength < 0 || total < expectedLength) {
			int toRead = expectedLength < 0 ? buffer.length : Math.min(buffer.length, expectedLength - total);
			int read = is.read(buffer, 0, toRead);
			if (read == -1) {
				if (expectedLength >= 0) {
					throw new EOFException();
				}
				break;
			}
			out.write(buffer, 0, read);
			total += read;
		}
		return out.toByteArray();
	}
	
}
