class FGFixed {
  private FGFixed() {
  }
  
	/**
	 * Values are 24.8 fixed point: the low 8 bits are the fraction, so 1.0 is 256 and 1.5 is 384.
	 */
	public static final int SHIFT_BITS = 8;

	public static int toFixed(int value) {
		return value << SHIFT_BITS;
	}

	public static int toInt(int fixed) {
		return fixed >> SHIFT_BITS;
	}

    // Converts whole degrees to fourkays (4096 per circle), then to fixed.
    public static int toFixedFourkays(int degrees) {
        // Truncates before converting, so 90 gives 1024, but 1 gives 11 rather than 11.38.
        return toFixed(degrees * 4096 / 360);
    }
    
	public static FGString toDegreesFGString(int fixed) {
    	fixed = fixed * 360;
    	fixed = fixed / 4096;
    	return toFGString(fixed);
	}

	public static int toDegrees(int fixed) {
		fixed = fixed * 360;
		fixed = fixed / 4096;
		return toInt(fixed);
	}

    public static final int ONE = toFixed(1);
  
	/** Returns a string for the fixed value with 3 digits for the fractional part.
     */
    public static FGString toFGString(int fVal) {
        String retString;
        int wholePart, fracPart;
        
        boolean negative = false;
        if (fVal < 0) {
            negative = true;
            fVal = -fVal; // make positive.
        }

        wholePart = toInt(fVal);
        // Thousandths of the fraction: for 1.5 (raw 384), the fraction 128 times 1000 is 128000,
        // shifted down to 500.
        fracPart = toInt((fVal - toFixed(wholePart)) * 1000);

        retString = (negative ? "-" : "") + "" + wholePart + ".";
        // Pads to three digits, so raw 1 (about 0.0039) prints as 0.003.
        if (fracPart < 100) 
            retString += "0";
        if (fracPart < 10) 
            retString += "0";
            
        retString += fracPart;
        
        return new FGString(retString);
    }

	public static int multiply(int x, int y) {
		// The raw product must fit in an int. Example: 1.5 * 2.0 is 384 * 512 = 196608, shifted to
		// 768, which is 3.0.
		return (x * y) >> SHIFT_BITS;
	}

	/**
	 * Example: 1.0 / 2.0 is (256 << 8) / 512 = 128, i.e. 0.5. A zero divisor throws
	 * ArithmeticException.
	 */
	public static int divide(int x,int y) {
		// No native float data type - this works, but note that if
		// the first fixed decimal operand is very large
		// (numerator > 32768.0 in fixed-decimal), an overflow will
		// occur (remember that a coordinate of position (100.0,
		// 100.0) is represented as 25600 in fixed-decimal!)
		// BE CAREFUL!
		return (x << SHIFT_BITS) / y;
	}

    // Division for a large fixed numerator: divides first and shifts after,
    // so the fractional part of the quotient is lost.
    public static int divideLargeNumerator(int x, int y) {
        // Example: 3.0 / 2.0 is 768 / 512 = 1, shifted to 256, so 1.0 rather than 1.5.
        return (x / y) << FGFixed.SHIFT_BITS;
    }
    
	public static int sqrt(int fVal) {
        // Large values are scaled down by a square factor before taking the
        // root, and the root of that factor is multiplied back in afterwards.
        int limit = 44721 * 2;
        // The limit keeps the first probe in doSqrt, fVal / 2, small enough to square in an int:
        // 44721 squared is just under 2^31.
        if (fVal > limit) {
            // Calculate the scaling factor.
            int i = 2;
            int newVal = fVal;
            while (newVal > limit) {
                // Each pass divides the original value by i * i. For 400.0 (raw 102400), i = 2
                // gives 100.0, whose root 10.0 times 2 is 20.0.
                newVal = FGFixed.divideLargeNumerator(fVal, FGFixed.toFixed(i * i));
                if (newVal >= limit) {
                    i++;
                }
            }
            return multiply(doSqrt(newVal), toFixed(i));
        } else {
            return doSqrt(fVal);
        }
    }

    // Binary search for the integer root of the raw value.
    private static int doSqrt(int fVal) {
        if (fVal < 0) {
            throw new ArithmeticException("Negative value sent to FGFixed.sqrt()");
        }
        
        if (fVal == 0) {
            return 0;
        }
        
        // The integer root of the raw value is 16 times the real root, and the shift by 4 below
        // completes it. Raw 1024 (4.0) gives 32, then 512 (2.0). Results fall on 1/16 steps, so
        // 2.0 gives 1.375.
        int h = fVal;
        int l = 0;
        int c = h/2;
        int retVal = 0;
        
        boolean done = false;
        while (!done) {
            int t = c * c; 
            if (t > fVal) {
                if ((c-1) == l) {
                    done = true;
                    retVal = l;
                }
                h = c;
                c = l + (h-l)/2;
            } else if (t < fVal){
                if ((c+1) == h) {
                    done = true;
                    retVal = c;
                }
                l = c;
                c = l + (h-l)/2;
            } else { // t == fVal
                done = true;
                retVal = c;
            }
        }
        
        // Shift sqrt back into fixed value.
        retVal = retVal << (SHIFT_BITS / 2);
        return retVal;
    }   

  // Sin lookup table
  
	public static final int g_sinTable[] = {
	      0, 25, 50, 74, 
		    98, 121, 142, 162, 
		    181, 198, 213, 226, 
		    237, 245, 251, 255, 
		    
		    256, 255, 251, 245, 
		    237, 226, 213, 198, 
		    181, 162, 142, 121,
		    98, 74, 50, 25, 
		    
		    0, -25, -50, -74, 
		    -98, -121, -142, -162, 
		    -181, -198, -213, -226, 
		    -237, -245, -251, -255, 
		    
		    -256, -255, -251, -245, 
		    -237, -226, -213, -198, 
		    -181, -162, -142, -121,
		    -98, -74, -50, -25, 
	};

	// Cos lookup table
	
	public static final int g_cosTable[] = {
	      256, 255, 251, 245,
		    237, 226, 213, 198,
		    181, 162, 142, 121,
		    98, 74, 50, 25,
		    
		    0, -25, -50, -74, 
		    -98, -121, -142, -162,  
		    -181, -198, -213, -226, 
		    -237, -245, -251, -255, 
		    
		    -256, -255, -251, -245, 
		    -237, -226, -213, -198, 
		    -181, -162, -142, -121, 
		    -98, -74, -50, -25, 

        0, 25, 50, 74, 98,
        121, 142, 162, 181, 
        198, 213, 226, 237, 
        245, 251, 255,
	};

  public static final int FOURKAYS_PER_TAN_TABLE_ENTRY = 16;
  
  /**
   * Entry i is for 16 * i fourkays, with index 64 being a quarter circle. Entries must rise for
   * the bracket search in atan2.
   */
  public static final int g_tanTable[] = {
		0, 6, 13, 19, 25, 32, 38, 44, 51, 57, 64, 
		71, 78, 85, 92, 99, 106, 113, 121, 129, 
		137, 145, 153, 162, 171, 180, 190, 200, 
		210, 221, 232, 244, 256, 269, 282, 297, 
		312, 328, 345, 363, 383, 404, 427, 452, 
		479, 509, 541, 578, 618, 664, 715, 775, 
		844, 925, 1022, 1140, 1287, 1475, 1726, 
		2076, 2599, 3471, 5211, 10428, 20000    
    }; 

    // Returns an angle, prepared for lookup in trig table
    public static int conformAngle(int degrees) {
        // Always 0..4095. Java's % keeps the sign of the dividend, so negatives are wrapped by
        // hand: -1 gives 4095 and -4096 gives 0.
        int retVal;

        // Wrap rotation angle
        if (degrees < 0) {
            retVal = -(-degrees % (4096)); 	/* Recall +4096 = 0 */
            retVal += (4096);     /* Force Non-negative */
            if (retVal == 4096) {
                retVal = 0;
            }
        } else {
            retVal = degrees % (4096);
        }

        return retVal;
    }

    /**
     * Calculates the angle represented by the two coordinates supplied.
     */
    public static int atan2(int y, int x) {
        // Handle easy cases of when one fixed is zero.
        if (y == 0) {
            if (x > 0) {
                return toFixedFourkays(90);
            } else if (x < 0) {
                return toFixedFourkays(270);
            } else {
                return 0;   // Both ints are zero.
            }
        }
        
        // All other combinations.
        int fraction = divide(x,y);
        if (fraction < 0) {
            fraction = -fraction;
        }
        
        // Find fraction in trig table
        int idx1 = -1, idx2 = -1; // indicies surrounding fraction
        
        for (int i = 0; i < g_tanTable.length - 1; i++) {            
            idx1 = i;
            idx2 = i + 1;
            if (fraction >= g_tanTable[idx1] && fraction < g_tanTable[idx2]) {
                break;
            }
            idx1 = idx2 = -1;               
        }
        
        int rotAngle = 0;
        
        if (idx1 != -1)  	// If there is a matching entry in the table
        {
            // interpolate between the two angles closest to the calculated fraction
            int val1 = g_tanTable[idx1];
            int val2 = g_tanTable[idx2];

            int diff = val2 - val1;     		// Range for angle interpolation
            rotAngle = toFixed(FOURKAYS_PER_TAN_TABLE_ENTRY * idx1); // Start angle
            // The span is always toFixed(16). For a ratio of 0.5 (raw 128), entries 18 and 19 hold
            // 121 and 129, giving 288 + 7 * 16 / 8 = 302 fourkays.
            rotAngle += divide(multiply(fraction - val1, toFixed(FOURKAYS_PER_TAN_TABLE_ENTRY * idx2) - rotAngle), diff ); // interpolate
        } else {
            // No bracket means the ratio reached the last entry, and the angle is taken as 90.
            rotAngle = toFixedFourkays(90);
        }

        // Determine quadrant
        if(y > 0 && x >= 0)  	// First Quadrant
        {
        }
        else if(y < 0 && x >= 0) 	// Second Quadrant
        {
            rotAngle = toFixedFourkays(180) - rotAngle;
        }
        else if(y < 0 && x <= 0)	// Third Quadrant
        {
            rotAngle = toFixedFourkays(180) + rotAngle;
        }
        else // (y > 0 && x < 0)		// Fourth Quadrant
        {
            rotAngle = toFixedFourkays(360) - rotAngle;
        }

        return rotAngle;
    }

    // Return a trig value from the supplied table, interpolating between table entries
    // for values not found directly in the table.
    private static int getTableValue( int table[], int degrees) {
         // Find appropriate table index
        int idx = degrees * table.length / 4096;
        // degrees must be 0..4095. With 64 entries, each one covers 64 units.
        int idxLo = idx;
        int idxHi = idx + 1;

        int val1 = table[ idxLo];
        int val2;
        if (idxHi == table.length) {
            val2 = table[ 0];  // Wrap-around for high end table entry
        } else {
            val2 = table[ idxHi];
        }

        // Interpolate between the two true table values closest to degrees
        int angle1 = idxLo * 4096 / table.length;
        int range = idxHi * 4096 / table.length - angle1;
        int angle2 = degrees;

        // Example: sin at 32 is 0 + 32 * 25 / 64 = 12, that is 12/256.
        return val1 + (angle2 - angle1) * (val2 - val1) / range;
    }

    /**
     * Sine of a fixed point angle in fourkays (4096 per circle).
     */
    public static int sin(int degrees) {
        int intDegrees = toInt(degrees);
        intDegrees = conformAngle(intDegrees);

        return getTableValue(g_sinTable, intDegrees);
    }

    /**
     * Cosine of a fixed point angle in fourkays (4096 per circle).
     */
    public static int cos ( int degrees) {
        int intDegrees = toInt( degrees);
        intDegrees = conformAngle( intDegrees);

        return getTableValue( g_cosTable, intDegrees );
    }

}
