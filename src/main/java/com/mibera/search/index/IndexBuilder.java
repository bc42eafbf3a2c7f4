/*
 * Builds the encrypted index file that SearchIndex.load reads. build decrypts each hex line of the
 * training file and groups the text by title, with one SumScores of keyword weights per title. It
 * then inverts the title words into a map from word to title indexes. Both tables and the header
 * values are written as little-endian, length-prefixed records. The whole buffer is AES encrypted,
 * and the file stores the ciphertext length followed by the ciphertext.
 */
package com.mibera.search.index;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.c.search.scoring.SumScores;

public class IndexBuilder{
	private static void appendBytes(List<Byte> ret, byte[] b){
		for(byte e:b){
			ret.add(e);
		}
	}
	/**
	 * Writes the float's IEEE bits low byte first: byteValue keeps the lowest 8 bits, then the
	 * shift moves the next byte down. SearchIndex.readFloat reads the same order.
	 */
	private static byte[] floatToBytes(float data){
		int bits = Float.floatToIntBits(data);
		byte[] arr=new byte[4];
		for(int i=0;i<4;i++){
			arr[i]=new Integer(bits).byteValue();
			bits=bits>>8;
		}
		return arr;		
	}
	/**
	 * Low byte first, matching SearchIndex.readShort; for example, 0x1234 becomes {0x34, 0x12}.
	 */
	private static byte[] shortToBytes(short s){
		byte[] ret = new byte[2];
		ret[0]=(byte)((s>>0)&0xFF);
		ret[1]=(byte)((s>>8)&0xFF);
		return ret;		
	}
	
	
	public void build(String trainFile,String indexFile,Header header) throws Exception{
		AesCipher aes=new AesCipher();
		/********************************************************************************************************************
		 * Build an index.
		 ********************************************************************************************************************
		 */
		BufferedReader br=new BufferedReader(new InputStreamReader(new FileInputStream(trainFile),"UTF-8"));
		String line=null;
		String[] words;
		String val;
		List<String> titles=new ArrayList<String>();
		List<SumScores<String>> lists=new ArrayList<SumScores<String>>();
		try{
		while((line=br.readLine())!=null){
			val=aes.decryptFromHex(line).toLowerCase().trim();			
			// Each decrypted line must be a title and a text separated by "@#@#"; a line that
			// splits into any other number of fields is skipped.
			String[] fields=val.split("@#@#");
			if(fields.length==2){
				String t=fields[0].trim().replaceAll("\\s+"," ");
				val=fields[1].trim().replaceAll("\\s+"," ");
				words=val.split("\\s+");
				// A set, so each word counts once per line even if it is repeated.
				Set<String> tmpKeys=new HashSet<String>();
				for(String w:words){
					tmpKeys.add(w);
				}
				String full=val.replaceAll("\\s+","");
				// indexOf scans the title list, so lines with the same title, wherever they
				// appear, add to the same SumScores at the same index.
				int idx=titles.indexOf(t);
			    if(idx<0){
					titles.add(t);
					SumScores<String> counter=new SumScores<String>();
					for(String w:tmpKeys){	
						counter.add(w,1);
					}
			        if(!tmpKeys.contains(full)){
			        	// The whole text with its spaces removed is also a keyword. It is first
			        	// weighted 1 plus length/1000, so "red shoe" gives "redshoe" at 1.007,
			        	// ranking it above words seen equally often. It is skipped when it equals
			        	// one of the words.
			        	counter.add(full,1+full.length()/1000d);
			        }
					lists.add(counter);
				}
				else{
					SumScores<String> counter=lists.get(idx);
					for(String w:tmpKeys){
						counter.add(w,1);
					}
					if(!tmpKeys.contains(full)){
						if(counter.keys().contains(full)){
							// Once that key exists, later lines add only 1, so the length bonus is
							// counted a single time.
							counter.add(full,1);
						}
						else{
							counter.add(full,1+full.length()/1000d);
						}
					}
				}
			}			
		}
		}finally{
			br.close();
		}
		for(int idx=0;idx<titles.size();idx++){
			// toString gives "{a=2.0, b=1.0}". Dropping the braces and whitespace leaves
			// "a=2.0,b=1.0", which is appended after "@#@#" as the entry that search later parses.
			val=lists.get(idx).sortedScores().toString();
			val=val.substring(1,val.length()-1).replaceAll("\\s+","");
			titles.set(idx,titles.get(idx)+"@#@#"+val);
		}
		Map<String,Set<Short>> idxMap=new HashMap<String,Set<Short>>();
		Set<Short> idList=null;
		for(int idx=0;idx<titles.size();idx++){
			val=titles.get(idx).split("@#@#")[0];
			// The lookahead keeps apostrophes, while every other character outside a-z and 0-9
			// becomes a space. Apostrophes at word ends are then stripped, so "'men's shoes'"
			// gives "men's" and "shoes".
			val=val.replaceAll("(?!')[^a-z0-9]"," ").trim();			
		    words=val.split("\\s+");
			for(String w:words){
				w=w.replaceAll("^'+","").replaceAll("'+$","");
				if(w.length()>0){
					idList=idxMap.get(w);
	                if(idList==null){
	                	idList=new HashSet<Short>();
	            		// Title indexes are stored as shorts; these are the ids SearchIndex uses
	            		// to look up entries.
	            		idList.add((short)idx);
	                	idxMap.put(w,idList);
	                }
	                else{
	            		idList.add((short)idx);
	                }	    
				}
            }
		}
		/**
		 * Save as byte
		 */
		List<Byte> ret=new ArrayList<Byte>();
		// Layout: the title count, then each entry as a byte length plus UTF-8 bytes; then the key
		// count, then each "word@#@#id,id" record; then the 4-byte scale and the 2-byte limit. All
		// counts and lengths are 16-bit shorts.
		appendBytes(ret,shortToBytes((short)titles.size()));
		for(String s:titles){
			byte[] buff=s.getBytes("UTF-8");
			appendBytes(ret,shortToBytes((short)buff.length));
			appendBytes(ret,buff);
		}
		List<String> keys=new ArrayList<String>(idxMap.keySet());
		// Keys are sorted in String natural order, the same compareTo order that
		// SearchIndex.binarySearch relies on.
		Collections.sort(keys);
		appendBytes(ret,shortToBytes((short)keys.size()));
		for(String s:keys){
			val=idxMap.get(s).toString();
			byte[] buff=(s+"@#@#"+val.substring(1,val.length()-1).replaceAll("\\s+","")).getBytes("UTF-8");
			appendBytes(ret,shortToBytes((short)buff.length));
			appendBytes(ret,buff);
		}
		appendBytes(ret,floatToBytes(header.scale));
		appendBytes(ret,shortToBytes(header.limit));
		byte[] data=new byte[ret.size()];
		for(int i=0;i<ret.size();i++){
			data[i]=ret.get(i).byteValue();
		}
		data=aes.encrypt(data);
		File f=new File(indexFile);
		if(f.getParentFile()!=null&&!f.getParentFile().exists()){
			f.getParentFile().mkdirs();
		}
		OutputStream os = new FileOutputStream(indexFile);
		DataOutputStream dos = new DataOutputStream(os);
		try{
			// writeInt puts the ciphertext length first as a big-endian int; load checks it
			// against the file size.
			dos.writeInt(data.length);
			dos.write(data);
			dos.flush();
		}finally{
			os.close();
		}
		dos.close();	
    }
	
}
