/*
 * Signs a byte message with a private key through java.security.Signature. The constructor stores
 * the key and digest method and takes the key's algorithm name, swapping it for a fixed table
 * entry when it starts with a given prefix. sign() joins the digest's hash name, a separator and
 * that name into a signature algorithm, then asks one named provider for it. Each checked security
 * exception is rethrown as a PdfException.
 */
package com.ixleza.pdfdoc.internals;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.digitalsignatures.PdfContentDigestMethod;
import com.ixleza.products.AtalaInternal;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

@AtalaInternal
public class PdfSigner
{
	private PrivateKey privateKey;
	private PdfContentDigestMethod digestMethod;
	private String algorithm;
	
	public PdfSigner(PrivateKey key, PdfContentDigestMethod digestMethod)
	{
		this.privateKey = key;
		this.digestMethod = digestMethod;
		// The key's algorithm name becomes the tail of the algorithm name built in sign; a null
		// key fails here with a NullPointerException.
		this.algorithm = privateKey.getAlgorithm();
		if (algorithm.startsWith(strings[1]))
		{
			algorithm = strings[0];
		}
	}
	
	public byte[] sign(byte[] message)
	{
		// The composed name is the hash name, then a fixed separator from the table, then the key
		// algorithm name kept by the constructor.
		String alg = digestMethod.getHashName() + strings[9] + algorithm;
		try
		{
			// A new Signature is made on each call, so calls share no signing state; an unknown
			// provider name raises NoSuchProviderException, handled below.
			Signature signer = Signature.getInstance(alg, strings[6]);
			// The Signature API needs initSign before update and sign, so this order must stay.
			signer.initSign(privateKey);
			signer.update(message);
			return signer.sign();
		}
		catch (InvalidKeyException ike)
		{
			throw new PdfException(strings[5] + ike.getMessage());
		}
		catch (NoSuchAlgorithmException nsa)
		{
			// Lookup failures put the composed algorithm name in the message so the failing hash
			// and key pairing shows.
			throw new PdfException(strings[2] + alg + strings[3]);
		}
		catch (SignatureException se)
		{
			throw new PdfException(strings[4] + se.getMessage());
		}
		catch (NoSuchProviderException nse)
		{
			throw new PdfException(strings[8] + alg + strings[7]);
		}
	}
	
	/**
	 * Messages and name parts used above are read from this table by index.
	 */
	private static final String[] strings;
	
	// Decodes the obfuscated string table.
	static
	{
		String[] t = new String[10];
    
		String s = "";
	    int index = 0;
	    int tt = -1;
	    decode:
	    while (true) 
	    {
	      char[] chars = s.toCharArray();
	      int l = chars.length;
	      int n = 0;
	      while (n < l)
	      {
	        chars[n] = ((char) (chars[n] ^ ((n % 5) == 0 ? 9 : (n % 5) == 1 ? 40 : (n % 5) == 2 ? 12 : (n % 5) == 3 ? 112 : 98)));
	        n++;
	      }
	      
	      String r = new String(chars).intern();
	      switch ((tt = tt + 1) - 1) 
	      {
	        case 0:
	          t[index] = r;
	          s = "";
	          index = 2;
	          continue;
	          
	        case 1:
	          t[index] = r;
	          s = "";
	          index = 3;
	          continue;
	          
	        case 2:
	          t[index] = r;
	          s = "";
	          index = 4;
	          continue;
	          
	        case 3:
	          t[index] = r;
	          s = "";
	          index = 5;
	          continue;
	          
	        case 4:
	          t[index] = r;
	          s = "";
	          index = 6;
	          continue;
	          
	        case 5:
	          t[index] = r;
	          s = "";
	          index = 7;
	          continue;
	          
	        case 6:
	          t[index] = r;
	          s = "";
	          index = 8;
	          continue;
	          
	        case 7:
	          t[index] = r;
	          s = "";
	          index = 9;
	          continue;
	          
	        case 8:
	           t[index] = r;
	           strings = t;
	           break decode;
	           
	        default:
	          t[index] = r;
	          s = "";
	          index = 1;
	          continue;    
	      }
	    }
	}
}
