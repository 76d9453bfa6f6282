/*
 * Holds two parallel lists of predicted contact names and numbers; setters replace a list by
 * reference and getters return the live list.
 */
package com.elrilin.utils;

import java.util.ArrayList;

public class UserPrediction {
	
	ArrayList<String> predictName=new ArrayList<String>();
	ArrayList<String> predictNumber=new ArrayList<String>();
	
	public ArrayList<String> getPredictName() {
		return predictName;
	}

	public void setPredictName(ArrayList<String> predictName) {
		this.predictName = predictName;
	}

	public ArrayList<String> getPredictNumber() {
		return predictNumber;
	}

	public void setPredictNumber(ArrayList<String> predictNumber) {
		this.predictNumber = predictNumber;
	}



	

}
