/*
 * Encrypts and decrypts bytes or text with AES under a fixed built-in key. It also converts
 * ciphertext to and from uppercase hex, so it can be stored as text lines. The constructor fits
 * the key to 16 characters before building the key spec. Each encrypt or decrypt call
 * re-initialises the one Cipher object in the needed mode before doFinal.
 */
package com.mibera.search.index;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher{
	private String key="KEY_PLACEHOLDER";
	private Cipher cipher=null;
	private SecretKeySpec keySpec=null;
	
	public AesCipher() throws Exception{		
		// Longer keys are cut to 16 characters and shorter ones are padded with '0', giving 16
		// bytes for ASCII text, which is an AES-128 key size.
		if(key.length()>16){
			key=key.substring(0,16);
		}
		else if(key.length()<16){
			int p=16-key.length();
			for(int i=0;i<p;i++){
				key=key+"0";
			}
		}		
		keySpec=new SecretKeySpec(key.getBytes("UTF-8"),"AES");
		cipher=Cipher.getInstance("AES");
	}
		
	private String toHex(byte[] data){
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<data.length;i++){
			// Masking with 0xFF turns negative bytes positive, so -1 gives "ff". A single digit
			// gets a leading zero, so 10 gives "0a", before uppercasing.
			String s=Integer.toHexString(data[i]&0xFF);
			if(s.length()==1){
				s="0"+s;
			}
			sb.append(s.toUpperCase());
		}
		return sb.toString();
	}
	private byte[] fromHex(String s){
		if(s.length()<1){
			return null;
		}
		else{
			// Each byte is built from two hex digits, high digit times 16 plus low digit; an empty
			// string yields null.
			byte[] result=new byte[s.length()/2];
			for(int i=0;i<s.length()/2;++i)
			{
				result[i]=(byte)(Integer.parseInt(s.substring(i*2,i*2+1),16)*16+Integer.parseInt(s.substring(i*2+1,i*2+2),16));
			}
			return result;
		}
	}
	
	public String encryptToHex(String src) throws Exception{
		byte[] encrypted=encrypt(src.getBytes("UTF-8"));
		String hex=toHex(encrypted);
		return hex;
	}
			
	public byte[] encrypt(byte[] data) throws Exception{
		cipher.init(javax.crypto.Cipher.ENCRYPT_MODE,keySpec);
		byte[] encrypted=cipher.doFinal(data);
		return encrypted;
	}
	
	
	public String decryptFromHex(String hex) throws Exception{
		byte[] bytes=fromHex(hex);
		return new String(decrypt(bytes),"UTF-8");
	}
	
	public byte[] decrypt(byte[] data) throws Exception{
		cipher.init(javax.crypto.Cipher.DECRYPT_MODE,keySpec);
		byte[] decrypted=cipher.doFinal(data); 
		return decrypted;
	}	
	
}
