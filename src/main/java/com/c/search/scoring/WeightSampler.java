package com.c.search.scoring;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class WeightSampler{
	/**
	 * Decode the number into float value within [0,1] as a probability value.
	 * Returns -1 for values outside the encoded range.
	 * @param encodedWeight: [0,59999]
	 */
	public static float decodeWeight(short encodedWeight){
		if(encodedWeight==0){
			return 0f;
		}
		else if(encodedWeight==1){
			return 1f;
		}
		else{
			int encoded=0x0000FFFF&encodedWeight;
			if(encoded<1000||encoded>59999){
				return -1f;
			}
			else{
				double core=(encoded%10000)/1000.0;
				int exp=encoded/10000+1;
				return (float)(core/Math.pow(10,exp));
			}
		}
	}
	
	/**
	 * Draws all indexes in random order, each draw weighted by the weights still left.
	 */
	public static short[] sample(float[] weights){
		Map<Short,Float> weightMap=new HashMap<Short,Float>();
		for(short i=0;i<weights.length;i++){
			weightMap.put(i,weights[i]);
		}
		Random r=new Random(System.currentTimeMillis());
		List<Short> result=new ArrayList<Short>();
		while(weightMap.size()>0){
			float total=0;
			for(Short key:weightMap.keySet()){
				total=total+weightMap.get(key);
			}
			if(total==0){
				result.addAll(weightMap.keySet());
				weightMap.clear();
			}
			float rate=r.nextFloat();
			if(total>0){
				float acc=0;
				for(Short key:weightMap.keySet()){
					float weight=weightMap.get(key);
					acc=acc+weight/total;
					if(acc>=rate){
						result.add(key);
						weightMap.remove(key);
						break;
					}
				}
			}			
		}
		short[] weightIds=new short[result.size()];
		for(int i=0;i<result.size();i++){
			weightIds[i]=result.get(i);
		}
		return weightIds;
	}
	
}
