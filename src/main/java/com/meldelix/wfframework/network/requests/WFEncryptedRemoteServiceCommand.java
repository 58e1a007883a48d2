/*
 * Fetches a key/value map from an encrypted service. The URL comes from WFApplication and depends
 * on the app's API key. usesCustomEntity returns true, and the readEntity override here
 * AES/CBC-decrypts the raw response bytes into a string. parseJsonObject then copies every
 * top-level key of the resulting JSON object into a HashMap. When reading or decryption fails, the
 * exception message is logged, the player model is reset and readEntity returns null. XML replies
 * are rejected by an assertion, and HTML replies yield null.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.HashUtils;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.request.ResponseCallback;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WFEncryptedRemoteServiceCommand extends ServiceRequest {
    public WFEncryptedRemoteServiceCommand(Context context, ResponseCallback responseCallback) {
        super(context, responseCallback);
    }

    @Override
    protected final RequestParams createParams() {
        return new RequestParams(this) {
            @Override
            public final String getMethod() {
                return "GET";
            }

            @Override
            public final String getUrl() {
                // The API key is looked up first and passed in, so the URL depends on both the
                // context and that key.
                String apiKey = WFApplication.getApiKey(context);
                return WFApplication.getEncryptedServiceUrl(context, apiKey);
            }

            @Override
            public final ContentType getContentType() {
                return ContentType.None;
            }

            @Override
            public final String getBody() {
                return null;
            }

            @Override
            public final ContentType getResponseType() {
                return ContentType.JSON;
            }
        };
    }

    @Override
    protected final Object parseJsonObject(JSONObject jsonObject) throws JSONException {
        // A null object gives null, while an object without keys gives an empty map rather than
        // null.
        HashMap<String,Object> map = null;

        if (jsonObject == null) {
            map = null;
        } else {
            map = new HashMap<String,Object>();
            JSONArray names = jsonObject.names();
            // names() is null for an empty object: no settings.
            for (int i = 0; names != null && i < names.length(); i++) {
                String key = names.getString(i);
                // Values are stored as JSONObject.get returns them, so nested objects and arrays
                // stay JSONObject and JSONArray, and a JSON null stays JSONObject.NULL.
                Object value = jsonObject.get(key);
                map.put(key, value);
            }
        }
        return map;
    }

    @Override
    protected final Object parseHtml(String html) {
        return null;
    }

    @Override
    protected final Object parseXml(String xml) {
        // With assertions enabled an XML reply fails here; with them disabled it simply yields
        // null.
        assert false : "XML not supported by service";
        return null;
    }
    
    /**
     * Decrypts the whole response stream in a single doFinal call; the key spec, IV and cipher are
     * created anew on every call.
     */
    @Override
    protected final String readEntity(HttpEntity entity) {
    	// placeholder for the 32-byte AES key
    	byte [] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    	// A 32-byte array gives an AES-256 key spec.
    	SecretKeySpec secret_key = new SecretKeySpec(key, "AES");
    	
    	byte [] iv_bytes = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};    	
    	// CBC needs an IV of exactly one 16-byte AES block; any other length makes init throw
    	// InvalidAlgorithmParameterException, which is caught below.
    	IvParameterSpec iv = new IvParameterSpec(iv_bytes);
    	
    	Cipher c;
		try {
			// If the transformation is unavailable, getInstance throws NoSuchAlgorithmException or
			// NoSuchPaddingException, and both are caught below.
			c = Cipher.getInstance("AES/CBC/PKCS7Padding");
			c.init(Cipher.DECRYPT_MODE, secret_key, iv);
			// doFinal removes the padding. A body whose length is not a multiple of 16 raises
			// IllegalBlockSizeException, and mismatched key or data typically raises
			// BadPaddingException.
			byte [] keyResponse = c.doFinal(HashUtils.readStreamBytes(entity.getContent()));
			// new String without a charset uses the platform default, which is UTF-8 on Android.
			String keyResponseStr = new String(keyResponse);
			return keyResponseStr;
		} catch (NoSuchPaddingException e) {
			// Each catch only logs the message; control then falls through to the reset and the
			// null return after the try.
			ServiceLocator.getLogger().add(e.getLocalizedMessage());			
		} catch (NoSuchAlgorithmException e) {
			ServiceLocator.getLogger().add(e.getLocalizedMessage());
		} catch (InvalidKeyException e) {
			ServiceLocator.getLogger().add(e.getLocalizedMessage());
		} catch (IllegalBlockSizeException e) {
			ServiceLocator.getLogger().add(e.getLocalizedMessage());
		} catch (BadPaddingException e) {
			ServiceLocator.getLogger().add(e.getLocalizedMessage());
		} catch (IllegalStateException e) {
			ServiceLocator.getLogger().add(e.getLocalizedMessage());
		} catch (IOException e) {
			ServiceLocator.getLogger().add(e.getLocalizedMessage());
		} catch (InvalidAlgorithmParameterException e) {
			ServiceLocator.getLogger().add(e.getLocalizedMessage());
		}
    	// Reached only after a failure, because the success path returns inside the try; the
    	// player model is reset before null is handed back.
    	com.meldelix.wfframework.ServiceLocator.getPlayerModel().reset();
    	return null;
    }
    
    @Override
    protected final boolean usesCustomEntity() {
    	// Paired with the readEntity override above, which produces the decrypted response text.
    	return true;
    }
}
