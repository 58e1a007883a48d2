package com.meldelix.toybox.payments;

import android.content.Context;

/**
 * A verifier factory allows use to generate new instances of the
 * {@link SignatureVerifier} object to verify the signature of the JSON message.
 * <p/>
 * 
 * @see SignatureVerifier
 */
public interface VerifierFactory {
    
 /**
  * Creates a verifier for the signed purchase data.
  * @param context Application context
  * @param signedData Purchase signed data
  * @param signature Signature of purchase confirmation
  * @return Signature verifier for purchase
  */
    public SignatureVerifier createVerifier(Context context, String signedData, String signature);
}
