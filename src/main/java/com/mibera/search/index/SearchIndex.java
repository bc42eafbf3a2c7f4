/*
 * Loads the encrypted index written by IndexBuilder and answers queries against it. load decrypts
 * the file and parses it in written order, using read helpers that all advance the shared offset
 * field. This fills entries, sortedKeys, tokenIds and the two header values. search finds each
 * query word by binary search over sortedKeys and counts hits per title id. It then scores the
 * top-tied titles by edit-distance similarity and returns the best one's keywords if it passes
 * both thresholds.
 */
package com.mibera.search.index;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.c.search.scoring.FrequencyCounter;
import com.c.search.scoring.SumScores;

public class SearchIndex{
	/**
	 * tokenIds[i] lists the title indexes for the word sortedKeys[i]; entries holds each title's
	 * stored "title@#@#keyword=score,..." line as UTF-8 bytes.
	 */
	private short[][] tokenIds=null;
	private byte[][] entries=null;
	private byte[][] sortedKeys=null;
	private float threshold=1f;
	private int minFrequency=0;
	/**
	 * Read position in the decrypted buffer. readShort, readFloat, readString and readBytes each
	 * start here and move it past what they read, so they must run in the written order.
	 */
	private int offset=0;
	private short readShort(byte[] bytes){
		// Low byte first: bytes {0x34, 0x12} give 0x1234. Masking the low byte keeps its sign bits
		// out of the high byte.
		short x=(short)(bytes[offset+1]<<8|bytes[offset+0]&0xff);
		offset=offset+2;
		return x;
	}
	
	private float readFloat(byte[] bytes){
		long x=0;
		x=bytes[offset];
		offset=offset+1;
		// Each step masks off the sign extension left by the previous byte, then ORs the next byte
		// in eight bits higher, rebuilding the int from four low-first bytes.
		x=x&0x000000FF|(bytes[offset]<<8);
		offset=offset+1;
		x=x&0x0000FFFF|((long)bytes[offset]<<16);
		offset=offset+1;
		x=x&0x00FFFFFF|((long)bytes[offset]<<24);
		offset=offset+1;
		return Float.intBitsToFloat((int)x);
	}
	
	private int binarySearch(String word){
		int idx=-1;
		int left=0;
		int right=sortedKeys.length-1;
		int mid;
		try{
			int cmp;
			// Narrows a window whose two ends stay candidates. Once the ends are adjacent or
			// equal, both are checked directly, and -1 is returned if neither matches.
			while(right-left>1){
				mid=(left+right)/2;
				cmp=new String(sortedKeys[mid],"UTF-8").compareTo(word);
				if(cmp<0){
					left=mid;
				}
				else if(cmp>0){
					right=mid;
				}
				else{
					idx=mid;
					break;
				}
			}
			if(idx==-1){
				if(word.equals(new String(sortedKeys[left],"UTF-8"))){
					idx=left;
				}
				else if(word.equals(new String(sortedKeys[right],"UTF-8"))){
					idx=right;
				}
			}
		}
		catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		return idx;		
	}
	
	private String readString(byte[] bytes){
		short len=readShort(bytes);
		String ret=null;
		try {
			ret = new String(bytes,offset,len,"UTF-8");
			offset=offset+len;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}	
	
	private byte[] readBytes(byte[] bytes){
		short len=readShort(bytes);
		byte[] ret=new byte[len];
		System.arraycopy(bytes,offset,ret,0,len);
		offset=offset+len;
		return ret;
	}	
		
	/**
	 * Search a title with similar keywords like the text.
	 * The title will be returned if and only if its similarity is at or above the title score threshold.
	 * @return null when no title or no keyword qualifies.
	 */
	public SearchResult search(String text,int limit) throws Exception{
		text=text.toLowerCase().trim().replaceAll("\\s+"," ");
        // Uses the same filter IndexBuilder applies to title words, so query words line up with
        // the stored keys.
        String val=text.replaceAll("(?!')[^a-z0-9]"," ").trim();
	    String[] words=val.split("\\s+");		
	    FrequencyCounter<Short> counter=new FrequencyCounter<Short>();
	    int idx;
	    for(String w:words){
	    	idx=binarySearch(w);
	    	if(idx>=0){
	    		// A title hit by several query words, or by a repeated word, gets a higher count.
	    		for(short t:tokenIds[idx]){
	    		    counter.add(t);	    			
	    		}
	    	}
	    }
	    String item=null;
	    SumScores<String> scores=new SumScores<String>();
	    int oc=0;
	    int c=0;
	    // Only the titles sharing the highest hit count are scored.
	    for(Short k:counter.sortedCounts().keySet()){
	    	item=new String(entries[k],"UTF-8");
	    	c=counter.count(k);
	    	// oc is 0 only before the first, most-hit title. For example, counts 3,3,2 score the
	    	// two titles with 3 and stop at the 2.
	    	if((oc==0)||(c==oc)){	    	
		        // Similarity compares the normalised query with only the title part of the entry,
		        // while the score is keyed by the whole entry line.
		        scores.add(item,StringDistance.similarity(text,item.split("@#@#")[0]));
	    	}
	    	else{
	    		break;
	    	}
	    	oc=c;
	    }
	    item="";
	    List<String> keywords=new ArrayList<String>();
	    Iterator<Map.Entry<String, Double>> it=scores.sortedScores().entrySet().iterator();
	    String[] tmp;
	    if(it.hasNext()){
	    	Map.Entry<String, Double> entry=it.next();	    
		    // Only the best-scoring entry is considered; if it falls below threshold, search
		    // returns null.
		    if(entry.getValue()<this.threshold){
		    	return null;
		    }
		    item=entry.getKey();
		    // The keyword list after "@#@#" is already in descending score order, so the first
		    // qualifying keywords are the strongest.
		    tmp=item.split("@#@#")[1].split(",");
		    String k;
		    for(String t:tmp){
		    	k=t.split("=")[0];
		    	if(Float.parseFloat(t.split("=")[1])>=this.minFrequency){
		    	    keywords.add(k);	        		
		    		// The check comes after the add, so a limit of 0 or less still yields one
		    		// keyword.
		    		if(keywords.size()>=limit){
		    			break;
		    		}
		    	}
		    }			    		
	    }	    
	    if(keywords.size()>0){
		    SearchResult result=new SearchResult();		    
		    // title receives the whole stored entry line, keyword list included.
		    result.title=item;
		    result.keywords=keywords;		    
		    return result;
	    }
	    else{
	    	return null;
	    }
	}
	
	/**
	 * It's reusable to load() after this has been loaded once.
	 * The data in memory will be only the one set by lastly calling load().
	 * @return true means success, false means fail to load the index into memory ready yet.
	 */
	public boolean load(String file) throws Exception{
		boolean ret=false;
		File f=new File(file);
		if(f.exists()&&f.isFile()){
			long fileLen=f.length();
			InputStream is=new FileInputStream(file);
			DataInputStream dis=new DataInputStream(is);
			try{
			int len=dis.readInt();
			// The first four bytes hold the ciphertext length. For a file of any other size, the
			// streams are closed and load returns false, leaving previously loaded data in place.
			if(fileLen!=(len+4)){
				is.close();
				dis.close();
			}
			else{
				byte[] data=new byte[len];
				dis.read(data);
				is.close();
				dis.close();
				AesCipher aes=new AesCipher();
				byte[] source=aes.decrypt(data);
				// Reset, so parsing starts at the beginning of each newly decrypted buffer.
				offset=0;
				short entryLen=readShort(source);
				entries=new byte[entryLen][];
				for(int i=0;i<entryLen;i++){
					entries[i]=readBytes(source);
				}
				short idxLen=readShort(source);
				tokenIds=new short[idxLen][];
				sortedKeys=new byte[idxLen][];
				String str;
				for(int i=0;i<idxLen;i++){
					str=readString(source);
					// Each record such as "word@#@#1,5" splits into the key's bytes and its title
					// ids.
					sortedKeys[i]=str.split("@#@#")[0].getBytes("UTF-8");
					String[] keys=str.split("@#@#")[1].split(",");
				    tokenIds[i]=new short[keys.length];
					for(int j=0;j<keys.length;j++){
						tokenIds[i][j]=Short.parseShort(keys[j]);					    
					}
				}
				// The header scale becomes the title similarity threshold, and the header limit
				// becomes the minimum keyword score.
				this.threshold=readFloat(source);
				this.minFrequency=readShort(source);		
				ret=true;
			}
			}finally{
				dis.close();
			}
		}
	    return ret;
	}	
}
