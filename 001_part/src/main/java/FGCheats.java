/**
 * Detects cheat codes typed on the keypad. registerCheat turns a string into key codes held in a
 * fixed pool of Code slots. keyPressed shifts each key into a window of the last eight keys and
 * returns the ID of the first registered code that ends the window, or -1 if none does.
 * onTrackSinceReset tells whether the keys typed since reset match the start of any code.
 */
class FGCheats
{
	public static final int MAX_CHEATS=20;
	public static final int MAX_CODE_LENGTH=8;
	
	Code[] m_codes;
	public int[] m_lastKeystrokes;
	int m_numCodes;
	int m_keysSinceReset;
	
	public FGCheats()
	{
		m_codes=new Code[MAX_CHEATS];
		for(int i=0;i<MAX_CHEATS;i++)
			m_codes[i]=new Code();
		m_lastKeystrokes=new int[MAX_CODE_LENGTH];
		reset();
	}
	public void reset()
	{
		// -1 marks window slots that hold no keystroke yet.
		for(int i=0;i<MAX_CODE_LENGTH;i++)
			m_lastKeystrokes[i]=-1;
		m_keysSinceReset=0;
	}
	public void registerCheat(String codeSeq, int code)
	{
		// Codes take slots in registration order, and keyPressed checks them in that order.
		m_codes[m_numCodes].setSequence(codeSeq);
		m_codes[m_numCodes].m_ID=code;
		m_numCodes++;
	}
	public int keyPressed(int keycode)
	{
		// Oldest key drops off the front and the new key goes last, e.g. [a,b,c,d,e,f,g,h] plus k
		// gives [b,c,d,e,f,g,h,k].
		m_keysSinceReset++;
		// Rotate the keystrokes.
		for(int i=0;i<MAX_CODE_LENGTH-1;i++)
			m_lastKeystrokes[i]=m_lastKeystrokes[i+1];
		m_lastKeystrokes[MAX_CODE_LENGTH-1]=keycode;
		
		// Go through codes and see if we have a match.
		for(int i=0;i<m_numCodes;i++)
		{
			if(m_codes[i].compareTo(m_lastKeystrokes))
				return m_codes[i].m_ID;
		}
		
		return -1;
	}
	public boolean onTrackSinceReset()
	{
		for(int i=0;i<m_numCodes;i++)
		{
			if(m_codes[i].comparePartiallyTo(m_lastKeystrokes,m_keysSinceReset))
				return true;
		}
		return false;
	}
	
	// Cheat code holder class.
	class Code
	{
		public int[] m_code;
		public int m_codeLength;
		public int m_ID;
		
		public Code()
		{
			m_code=new int[MAX_CODE_LENGTH];
			m_codeLength=0;
		}
		
		public void setSequence(String seq)
		{
			for(int i=0;i<seq.length();i++)
			{
				// Characters other than those listed are skipped without taking a slot.
				switch(seq.charAt(i))
				{
				case 'U':
				case 'u':
					m_code[m_codeLength]=FGEngine.AVK_UP;
					m_codeLength++;
					break;
				case 'L':
				case 'l':
					m_code[m_codeLength]=FGEngine.AVK_LEFT;
					m_codeLength++;
					break;
				case 'R':
				case 'r':
					m_code[m_codeLength]=FGEngine.AVK_RIGHT;
					m_codeLength++;
					break;
				case 'D':
				case 'd':
					m_code[m_codeLength]=FGEngine.AVK_DOWN;
					m_codeLength++;
					break;
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					m_code[m_codeLength]=FGEngine.AVK_0+(seq.charAt(i)-'0');
					m_codeLength++;
					break;
				case '*':
					m_code[m_codeLength]=FGEngine.AVK_STAR;
					m_codeLength++;
					break;
				case '#':
					m_code[m_codeLength]=FGEngine.AVK_POUND;
					m_codeLength++;
					break;
				}
			}
		}
		
		public boolean compareTo(int[] comp)
		{
			// A code is matched against the newest keys, e.g. length 3 starts at window index 5
			// and reads indices 5, 6 and 7.
			int calc=MAX_CODE_LENGTH-m_codeLength;
			for(int i=0;i<m_codeLength;i++)
			{
				if(m_code[i]!=comp[calc])
					return false;
				calc++;
			}
			return true;
		}
		
		public boolean comparePartiallyTo(int[] comp, int numKeys)
		{
			// Compares the first numKeys of the code with the newest numKeys keys, e.g. 2 keys
			// since reset compares code[0..1] with window[6..7].
			int calc=MAX_CODE_LENGTH-numKeys;
			for(int i=0;i<numKeys;i++)
			{
				if(m_code[i]!=comp[calc])
					return false;
				calc++;
			}
			return true;
		}
	}	
}
