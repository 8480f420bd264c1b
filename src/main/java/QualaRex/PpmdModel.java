package QualaRex;

/**
 * The PPMd variant I (revision 1) model and range decoder of zip method 98: a context model of
 * orders up to 16 kept in one memory block, with symbols decoded by frequency within the longest
 * context that has seen them.
 */
class PpmdModel
{
	private static final int UNIT_SIZE = 12;
	private static final int MAX_FREQ = 124;
	private static final int NUM_INDEXES = 38;
	private static final int INT_BITS = 7;
	private static final int PERIOD_BITS = 7;
	private static final int BIN_SCALE = 1 << (INT_BITS + PERIOD_BITS);
	private static final int TOP = 1 << 24;
	private static final int BOT = 1 << 15;
	private static final int EMPTY_NODE = 0xFFFFFFFF;
	private static final int[] INIT_BIN_ESC = { 0x3CDD, 0x1F3F, 0x59BF, 0x48F3, 0x64A1, 0x5ABC, 0x6632, 0x6051 };
	private static final int[] EXP_ESCAPE = { 25, 14, 9, 7, 5, 5, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2 };

	private final int maxOrder;
	private int restoreMethod = 0;
	private final int size;
	private final int alignOffset;
	private byte[] mem;

	private final int[] indx2Units = new int[NUM_INDEXES];
	private final int[] units2Indx = new int[128];
	private final int[] ns2Indx = new int[260];
	private final int[] ns2BSIndx = new int[256];
	private final int[] freeList = new int[NUM_INDEXES];
	private final int[] stamps = new int[NUM_INDEXES];
	private final int[][] binSumm = new int[25][64];
	// SEE contexts: summ, shift and count of each; the last one is the dummy.
	private final int[] seeSumm = new int[24 * 32 + 1];
	private final int[] seeShift = new int[24 * 32 + 1];
	private final int[] seeCount = new int[24 * 32 + 1];
	private static final int DUMMY_SEE = 24 * 32;

	private int minContext, maxContext, foundState;
	private int orderFall, initEsc, prevSuccess, runLength, initRL, glueCount;
	private int text, loUnit, hiUnit, unitsStart;

	private int range, code, low;
	private boolean rangeStarted = false;
	private long inputLength = 0;
	private long inputRead = 0;
	private BitInputBuffer in;
	private final int[] charMask = new int[256];
	private final int[] ps = new int[256];

	/**
	 * A model without memory, for making cells.
	 */
	public PpmdModel()
	{
		this(0, 0);
	}

	/**
	 * What the encoder is given: the pending input of a compressor, or nothing but the end of the
	 * data.
	 */
	class Cell
	{
		private final CompressionStream source;

		Cell(CompressionStream source)
		{
			this.source = source;
		}

		Cell()
		{
			this.source = null;
		}
	}

	public PpmdModel(int order, int allocSize)
	{
		this.maxOrder = order;
		this.size = allocSize << 20;
		this.alignOffset = 4 - (size & 3);
		for (int i = 0, k = 0; i < NUM_INDEXES; i++)
		{
			int step = i >= 12 ? 4 : (i >> 2) + 1;
			do
			{
				units2Indx[k++] = i;
			}
			while (--step != 0);
			indx2Units[i] = k;
		}
		ns2BSIndx[0] = 0 << 1;
		ns2BSIndx[1] = 1 << 1;
		for (int i = 2; i < 11; i++)
		{
			ns2BSIndx[i] = 2 << 1;
		}
		for (int i = 11; i < 256; i++)
		{
			ns2BSIndx[i] = 3 << 1;
		}
		int i;
		for (i = 0; i < 5; i++)
		{
			ns2Indx[i] = i;
		}
		for (int m = i, k = 1; i < 260; i++)
		{
			ns2Indx[i] = m;
			if (--k == 0)
			{
				k = (++m) - 4;
			}
		}
	}

	/**
	 * Takes the memory for the model; inputLength is the number of compressed bytes that follow.
	 */
	public boolean allocate(long inputLength)
	{
		try
		{
			mem = new byte[alignOffset + size];
		}
		catch (OutOfMemoryError ex)
		{
			return false;
		}
		this.inputLength = inputLength;
		restart(0);
		return true;
	}

	/**
	 * Starts the model afresh; method tells what to do when the memory is used up: 0 start
	 * afresh, 1 cut off the longest contexts.
	 */
	public void restart(int method)
	{
		restoreMethod = method;
		restartModel();
		seeShift[DUMMY_SEE] = PERIOD_BITS;
		seeSumm[DUMMY_SEE] = 0;
		seeCount[DUMMY_SEE] = 64;
	}

	// ---- memory access ----

	private int u8(int p) { return mem[p] & 0xFF; }

	private void set8(int p, int v) { mem[p] = (byte) v; }

	private int u16(int p) { return (mem[p] & 0xFF) | ((mem[p + 1] & 0xFF) << 8); }

	private void set16(int p, int v) { mem[p] = (byte) v; mem[p + 1] = (byte) (v >> 8); }

	private int u32(int p) { return u16(p) | (u16(p + 2) << 16); }

	private void set32(int p, int v) { set16(p, v); set16(p + 2, v >>> 16); }

	// A state: symbol, freq, successor (4 bytes). A context: numStats, flags, summFreq, stats, suffix.
	private int sym(int s) { return u8(s); }

	private int freq(int s) { return u8(s + 1); }

	private void setFreq(int s, int v) { set8(s + 1, v); }

	private int successor(int s) { return u32(s + 2); }

	private void setSuccessor(int s, int v) { set32(s + 2, v); }

	private int numStats(int c) { return u8(c); }

	private void setNumStats(int c, int v) { set8(c, v); }

	private int flags(int c) { return u8(c + 1); }

	private void setFlags(int c, int v) { set8(c + 1, v); }

	private int summFreq(int c) { return u16(c + 2); }

	private void setSummFreq(int c, int v) { set16(c + 2, v); }

	private int stats(int c) { return u32(c + 4); }

	private void setStats(int c, int v) { set32(c + 4, v); }

	private int suffix(int c) { return u32(c + 8); }

	private void setSuffix(int c, int v) { set32(c + 8, v); }

	private static int oneState(int c) { return c + 2; }

	private void copyState(int to, int from) { System.arraycopy(mem, from, mem, to, 6); }

	private void swapStates(int a, int b)
	{
		byte[] tmp = new byte[6];
		System.arraycopy(mem, a, tmp, 0, 6);
		System.arraycopy(mem, b, mem, a, 6);
		System.arraycopy(tmp, 0, mem, b, 6);
	}

	private int i2u(int indx) { return indx2Units[indx]; }

	private int u2i(int nu) { return units2Indx[nu - 1]; }

	private static int u2b(int nu) { return nu * UNIT_SIZE; }

	// ---- memory allocator ----

	private void insertNode(int node, int indx)
	{
		set32(node, EMPTY_NODE);
		set32(node + 4, freeList[indx]);
		set32(node + 8, i2u(indx));
		freeList[indx] = node;
		stamps[indx]++;
	}

	private int removeNode(int indx)
	{
		int node = freeList[indx];
		freeList[indx] = u32(node + 4);
		stamps[indx]--;
		return node;
	}

	private void splitBlock(int ptr, int oldIndx, int newIndx)
	{
		int nu = i2u(oldIndx) - i2u(newIndx);
		ptr += u2b(i2u(newIndx));
		int i = u2i(nu);
		if (i2u(i) != nu)
		{
			int k = i2u(--i);
			insertNode(ptr + u2b(k), nu - k - 1);
		}
		insertNode(ptr, i);
	}

	private void glueFreeBlocks()
	{
		int head = 0;
		int prev = -1;
		glueCount = 1 << 13;
		java.util.Arrays.fill(stamps, 0);
		if (loUnit != hiUnit)
		{
			set32(loUnit, 0);
		}
		for (int i = 0; i < NUM_INDEXES; i++)
		{
			int next = freeList[i];
			freeList[i] = 0;
			while (next != 0)
			{
				int node = next;
				if (u32(node + 8) != 0)
				{
					if (prev < 0)
					{
						head = next;
					}
					else
					{
						set32(prev + 4, next);
					}
					prev = node;
					int adjacent;
					while (u32((adjacent = node + u2b(u32(node + 8)))) == EMPTY_NODE)
					{
						set32(node + 8, u32(node + 8) + u32(adjacent + 8));
						set32(adjacent + 8, 0);
					}
				}
				next = u32(node + 4);
			}
		}
		if (prev >= 0)
		{
			set32(prev + 4, 0);
		}
		while (head != 0)
		{
			int node = head;
			head = u32(node + 4);
			int nu = u32(node + 8);
			if (nu == 0)
			{
				continue;
			}
			for (; nu > 128; nu -= 128, node += u2b(128))
			{
				insertNode(node, NUM_INDEXES - 1);
			}
			int i = u2i(nu);
			if (i2u(i) != nu)
			{
				int k = i2u(--i);
				insertNode(node + u2b(k), nu - k - 1);
			}
			insertNode(node, i);
		}
	}

	private int allocUnitsRare(int indx)
	{
		if (glueCount == 0)
		{
			glueFreeBlocks();
			if (freeList[indx] != 0)
			{
				return removeNode(indx);
			}
		}
		int i = indx;
		do
		{
			if (++i == NUM_INDEXES)
			{
				int numBytes = u2b(i2u(indx));
				glueCount--;
				return unitsStart - text > numBytes ? (unitsStart -= numBytes) : 0;
			}
		}
		while (freeList[i] == 0);
		int retVal = removeNode(i);
		splitBlock(retVal, i, indx);
		return retVal;
	}

	private int allocUnits(int indx)
	{
		if (freeList[indx] != 0)
		{
			return removeNode(indx);
		}
		int numBytes = u2b(i2u(indx));
		if (numBytes <= hiUnit - loUnit)
		{
			int retVal = loUnit;
			loUnit += numBytes;
			return retVal;
		}
		return allocUnitsRare(indx);
	}

	private int shrinkUnits(int oldPtr, int oldNU, int newNU)
	{
		int oldIndx = u2i(oldNU);
		int newIndx = u2i(newNU);
		if (oldIndx == newIndx)
		{
			return oldPtr;
		}
		if (freeList[newIndx] != 0)
		{
			int ptr = removeNode(newIndx);
			System.arraycopy(mem, oldPtr, mem, ptr, u2b(newNU));
			insertNode(oldPtr, oldIndx);
			return ptr;
		}
		splitBlock(oldPtr, oldIndx, newIndx);
		return oldPtr;
	}

	// ---- model ----

	private void restartModel()
	{
		java.util.Arrays.fill(freeList, 0);
		java.util.Arrays.fill(stamps, 0);
		text = alignOffset;
		hiUnit = text + size;
		loUnit = unitsStart = hiUnit - size / 8 / UNIT_SIZE * 7 * UNIT_SIZE;
		glueCount = 0;

		orderFall = maxOrder;
		runLength = initRL = -(maxOrder < 12 ? maxOrder : 12) - 1;
		prevSuccess = 0;

		hiUnit -= UNIT_SIZE;
		minContext = maxContext = hiUnit;
		setSuffix(minContext, 0);
		setNumStats(minContext, 255);
		setFlags(minContext, 0);
		setSummFreq(minContext, 256 + 1);
		foundState = loUnit;
		setStats(minContext, foundState);
		loUnit += u2b(256 / 2);
		for (int i = 0; i < 256; i++)
		{
			int s = foundState + i * 6;
			set8(s, i);
			setFreq(s, 1);
			setSuccessor(s, 0);
		}
		for (int i = 0, m = 0; m < 25; m++)
		{
			while (ns2Indx[i] == m)
			{
				i++;
			}
			for (int k = 0; k < 8; k++)
			{
				int val = BIN_SCALE - INIT_BIN_ESC[k] / (i + 1);
				for (int r = 0; r < 64; r += 8)
				{
					binSumm[m][k + r] = val;
				}
			}
		}
		for (int i = 0, m = 0; m < 24; m++)
		{
			while (ns2Indx[i + 3] == m + 3)
			{
				i++;
			}
			for (int k = 0; k < 32; k++)
			{
				int see = m * 32 + k;
				seeShift[see] = PERIOD_BITS - 4;
				seeSumm[see] = (2 * i + 5) << seeShift[see];
				seeCount[see] = 7;
			}
		}
	}

	private int createSuccessors(boolean skip, int suffixState, int c)
	{
		int upBranch = successor(foundState);
		int numPs = 0;
		if (!skip)
		{
			ps[numPs++] = foundState;
		}
		while (suffix(c) != 0)
		{
			int s;
			c = suffix(c);
			if (suffixState != 0)
			{
				s = suffixState;
				suffixState = 0;
			}
			else if (numStats(c) != 0)
			{
				for (s = stats(c); sym(s) != sym(foundState); s += 6)
				{
				}
				if (freq(s) < MAX_FREQ - 9)
				{
					setFreq(s, freq(s) + 1);
					setSummFreq(c, summFreq(c) + 1);
				}
			}
			else
			{
				s = oneState(c);
				setFreq(s, freq(s) + ((numStats(suffix(c)) == 0 ? 1 : 0) & (freq(s) < 24 ? 1 : 0)));
			}
			int succ = successor(s);
			if (succ != upBranch)
			{
				c = succ;
				if (numPs == 0)
				{
					return c;
				}
				break;
			}
			ps[numPs++] = s;
		}
		int upSymbol = u8(upBranch);
		int upSuccessor = upBranch + 1;
		int newFlags = 0x10 * (sym(foundState) >= 0x40 ? 1 : 0) + 0x08 * (upSymbol >= 0x40 ? 1 : 0);
		int upFreq;
		if (numStats(c) == 0)
		{
			upFreq = freq(oneState(c));
		}
		else
		{
			int s;
			for (s = stats(c); sym(s) != upSymbol; s += 6)
			{
			}
			int cf = freq(s) - 1;
			int otherFreq = summFreq(c) - numStats(c) - cf;
			upFreq = 1 + ((2 * cf <= otherFreq) ? (5 * cf > otherFreq ? 1 : 0) : ((cf + 2 * otherFreq - 3) / otherFreq));
		}
		do
		{
			int newContext;
			if (hiUnit != loUnit)
			{
				newContext = (hiUnit -= UNIT_SIZE);
			}
			else if (freeList[0] != 0)
			{
				newContext = removeNode(0);
			}
			else
			{
				newContext = allocUnitsRare(0);
				if (newContext == 0)
				{
					return 0;
				}
			}
			setNumStats(newContext, 0);
			setFlags(newContext, newFlags);
			int os = oneState(newContext);
			set8(os, upSymbol);
			setFreq(os, upFreq);
			setSuccessor(os, upSuccessor);
			setSuffix(newContext, c);
			setSuccessor(ps[--numPs], newContext);
			c = newContext;
		}
		while (numPs != 0);
		return c;
	}

	private int reduceOrder(int suffixState, int c)
	{
		int s = 0;
		int startContext = c;
		int upBranch = text;
		setSuccessor(foundState, upBranch);
		orderFall++;
		while (true)
		{
			if (suffixState != 0)
			{
				c = suffix(c);
				s = suffixState;
				suffixState = 0;
			}
			else
			{
				if (suffix(c) == 0)
				{
					return c;
				}
				c = suffix(c);
				if (numStats(c) != 0)
				{
					for (s = stats(c); sym(s) != sym(foundState); s += 6)
					{
					}
					if (freq(s) < MAX_FREQ - 9)
					{
						setFreq(s, freq(s) + 2);
						setSummFreq(c, summFreq(c) + 2);
					}
				}
				else
				{
					s = oneState(c);
					setFreq(s, freq(s) + (freq(s) < 32 ? 1 : 0));
				}
			}
			if (successor(s) != 0)
			{
				break;
			}
			setSuccessor(s, upBranch);
			orderFall++;
		}
		if (successor(s) <= upBranch)
		{
			int savedState = foundState;
			foundState = s;
			int succ = createSuccessors(false, 0, c);
			setSuccessor(s, succ);
			foundState = savedState;
		}
		if (orderFall == 1 && startContext == maxContext)
		{
			setSuccessor(foundState, successor(s));
			text--;
		}
		return successor(s);
	}

	private void rescale()
	{
		int stats = stats(minContext);
		int s = foundState;
		if (s != stats)
		{
			byte[] tmp = new byte[6];
			System.arraycopy(mem, s, tmp, 0, 6);
			System.arraycopy(mem, stats, mem, stats + 6, s - stats);
			System.arraycopy(tmp, 0, mem, stats, 6);
			s = stats;
		}
		int escFreq = summFreq(minContext) - freq(s);
		int adder = orderFall != 0 ? 1 : 0;
		setFreq(s, (freq(s) + 4 + adder) >> 1);
		int sumFreq = freq(s);
		int i = numStats(minContext);
		do
		{
			s += 6;
			escFreq -= freq(s);
			setFreq(s, (freq(s) + adder) >> 1);
			sumFreq += freq(s);
			if (freq(s) > freq(s - 6))
			{
				int slot = s;
				byte[] tmp = new byte[6];
				System.arraycopy(mem, slot, tmp, 0, 6);
				int tmpFreq = tmp[1] & 0xFF;
				do
				{
					copyState(slot, slot - 6);
					slot -= 6;
				}
				while (slot != stats && tmpFreq > freq(slot - 6));
				System.arraycopy(tmp, 0, mem, slot, 6);
			}
		}
		while (--i != 0);

		if (freq(s) == 0)
		{
			int numStats = numStats(minContext);
			i = 0;
			do
			{
				i++;
				s -= 6;
			}
			while (freq(s) == 0);
			escFreq += i;
			setNumStats(minContext, numStats(minContext) - i);
			if (numStats(minContext) == 0)
			{
				int tmpSym = sym(stats);
				int tmpFreq = (2 * freq(stats) + escFreq - 1) / escFreq;
				if (tmpFreq > MAX_FREQ / 3)
				{
					tmpFreq = MAX_FREQ / 3;
				}
				int tmpSucc = successor(stats);
				insertNode(stats, u2i((numStats + 2) >> 1));
				setFlags(minContext, (flags(minContext) & 0x10) + 0x08 * (tmpSym >= 0x40 ? 1 : 0));
				foundState = oneState(minContext);
				set8(foundState, tmpSym);
				setFreq(foundState, tmpFreq);
				setSuccessor(foundState, tmpSucc);
				return;
			}
			int oldNU = (numStats + 2) >> 1;
			int newNU = (numStats(minContext) + 2) >> 1;
			if (oldNU != newNU)
			{
				setStats(minContext, shrinkUnits(stats, oldNU, newNU));
			}
			int f = flags(minContext) & ~0x08;
			s = stats(minContext);
			f |= 0x08 * (sym(s) >= 0x40 ? 1 : 0);
			i = numStats(minContext);
			do
			{
				s += 6;
				f |= 0x08 * (sym(s) >= 0x40 ? 1 : 0);
			}
			while (--i != 0);
			setFlags(minContext, f);
		}
		setSummFreq(minContext, sumFreq + escFreq - (escFreq >> 1));
		setFlags(minContext, flags(minContext) | 0x04);
		foundState = stats(minContext);
	}

	private void updateModel()
	{
		int fSuccessor = successor(foundState);
		int fFreq = freq(foundState);
		int fSymbol = sym(foundState);
		int s = 0;
		if (fFreq < MAX_FREQ / 4 && suffix(minContext) != 0)
		{
			int c = suffix(minContext);
			if (numStats(c) == 0)
			{
				s = oneState(c);
				if (freq(s) < 32)
				{
					setFreq(s, freq(s) + 1);
				}
			}
			else
			{
				s = stats(c);
				if (sym(s) != fSymbol)
				{
					do
					{
						s += 6;
					}
					while (sym(s) != fSymbol);
					if (freq(s) >= freq(s - 6))
					{
						swapStates(s, s - 6);
						s -= 6;
					}
				}
				if (freq(s) < MAX_FREQ - 9)
				{
					setFreq(s, freq(s) + 2);
					setSummFreq(c, summFreq(c) + 2);
				}
			}
		}

		int c = maxContext;
		if (orderFall == 0 && fSuccessor != 0)
		{
			int cs = createSuccessors(true, s, minContext);
			if (cs == 0)
			{
				setSuccessor(foundState, 0);
				restoreModel(c);
			}
			else
			{
				setSuccessor(foundState, cs);
				maxContext = cs;
			}
			return;
		}

		set8(text++, fSymbol);
		int successor = text;
		if (text >= unitsStart)
		{
			restoreModel(c);
			return;
		}

		if (fSuccessor == 0)
		{
			int cs = reduceOrder(s, minContext);
			if (cs == 0)
			{
				restoreModel(c);
				return;
			}
			fSuccessor = cs;
		}
		else if (fSuccessor < unitsStart)
		{
			int cs = createSuccessors(false, s, minContext);
			if (cs == 0)
			{
				restoreModel(c);
				return;
			}
			fSuccessor = cs;
		}

		if (--orderFall == 0)
		{
			successor = fSuccessor;
			text -= (maxContext != minContext) ? 1 : 0;
		}

		int ns = numStats(minContext);
		int otherFreq = summFreq(minContext) - ns - fFreq;
		int flag = 0x08 * (fSymbol >= 0x40 ? 1 : 0);

		for (; c != minContext; c = suffix(c))
		{
			int ctxNumStats = numStats(c);
			if (ctxNumStats != 0)
			{
				if ((ctxNumStats & 1) != 0)
				{
					int oldNU = (ctxNumStats + 1) >> 1;
					int i = u2i(oldNU);
					if (i != u2i(oldNU + 1))
					{
						int ptr = allocUnits(i + 1);
						if (ptr == 0)
						{
							restoreModel(c);
							return;
						}
						int oldPtr = stats(c);
						System.arraycopy(mem, oldPtr, mem, ptr, u2b(oldNU));
						insertNode(oldPtr, i);
						setStats(c, ptr);
					}
				}
				setSummFreq(c, summFreq(c) + (3 * ctxNumStats + 1 < ns ? 1 : 0));
			}
			else
			{
				int newStats = allocUnits(0);
				if (newStats == 0)
				{
					restoreModel(c);
					return;
				}
				copyState(newStats, oneState(c));
				setStats(c, newStats);
				int f = freq(newStats);
				setFreq(newStats, f < MAX_FREQ / 4 - 1 ? f << 1 : MAX_FREQ - 4);
				setSummFreq(c, freq(newStats) + initEsc + (ns > 2 ? 1 : 0));
			}
			int cf = 2 * fFreq * (summFreq(c) + 6);
			int sf = otherFreq + summFreq(c);
			if (cf < 6 * sf)
			{
				cf = 1 + (cf > sf ? 1 : 0) + (cf >= 4 * sf ? 1 : 0);
				setSummFreq(c, summFreq(c) + 4);
			}
			else
			{
				cf = 4 + (cf > 9 * sf ? 1 : 0) + (cf > 12 * sf ? 1 : 0) + (cf > 15 * sf ? 1 : 0);
				setSummFreq(c, summFreq(c) + cf);
			}
			int newState = stats(c) + (ctxNumStats + 1) * 6;
			setSuccessor(newState, successor);
			set8(newState, fSymbol);
			setFreq(newState, cf);
			setFlags(c, flags(c) | flag);
			setNumStats(c, ctxNumStats + 1);
		}
		maxContext = minContext = fSuccessor;
	}

	/**
	 * The memory is used up: the symbol just added is taken back from the contexts from
	 * maxContext to endContext, and the model either starts afresh or drops its longest contexts.
	 */
	private void restoreModel(int endContext)
	{
		text = alignOffset;
		int c;
		for (c = maxContext; c != endContext; c = suffix(c))
		{
			setNumStats(c, numStats(c) - 1);
			if (numStats(c) == 0)
			{
				int s = stats(c);
				setFlags(c, (flags(c) & 0x10) + 0x08 * (sym(s) >= 0x40 ? 1 : 0));
				copyState(oneState(c), s);
				specialFreeUnit(s);
				int os = oneState(c);
				setFreq(os, (freq(os) + 11) >> 3);
			}
			else
			{
				refresh(c, (numStats(c) + 3) >> 1, 0);
			}
		}
		for (; c != minContext; c = suffix(c))
		{
			if (numStats(c) == 0)
			{
				int os = oneState(c);
				setFreq(os, freq(os) - (freq(os) >> 1));
			}
			else
			{
				setSummFreq(c, summFreq(c) + 4);
				if (summFreq(c) > 128 + 4 * numStats(c))
				{
					refresh(c, (numStats(c) + 2) >> 1, 1);
				}
			}
		}
		if (restoreMethod == 0 || usedMemory() < (size >> 1))
		{
			restartModel();
		}
		else
		{
			while (suffix(maxContext) != 0)
			{
				maxContext = suffix(maxContext);
			}
			do
			{
				cutOff(maxContext, 0);
				expandTextArea();
			}
			while (usedMemory() > 3 * (size >> 2));
			glueCount = 0;
			orderFall = maxOrder;
		}
	}

	private int usedMemory()
	{
		int v = 0;
		for (int i = 0; i < NUM_INDEXES; i++)
		{
			v += stamps[i] * i2u(i);
		}
		return size - (hiUnit - loUnit) - (unitsStart - text) - u2b(v);
	}

	private void specialFreeUnit(int ptr)
	{
		if (ptr != unitsStart)
		{
			insertNode(ptr, 0);
		}
		else
		{
			set32(ptr, EMPTY_NODE);
			unitsStart += UNIT_SIZE;
		}
	}

	private void refresh(int ctx, int oldNU, int scale)
	{
		int i = numStats(ctx);
		int s = shrinkUnits(stats(ctx), oldNU, (i + 2) >> 1);
		setStats(ctx, s);
		int f = (flags(ctx) & (0x10 + 0x04 * scale)) + 0x08 * (sym(s) >= 0x40 ? 1 : 0);
		int escFreq = summFreq(ctx) - freq(s);
		setFreq(s, (freq(s) + scale) >> scale);
		int sumFreq = freq(s);
		do
		{
			s += 6;
			escFreq -= freq(s);
			setFreq(s, (freq(s) + scale) >> scale);
			sumFreq += freq(s);
			f |= 0x08 * (sym(s) >= 0x40 ? 1 : 0);
		}
		while (--i != 0);
		setSummFreq(ctx, sumFreq + ((escFreq + scale) >> scale));
		setFlags(ctx, f);
	}

	private int moveUnitsUp(int oldPtr, int nu)
	{
		int indx = u2i(nu);
		if (oldPtr > unitsStart + 16 * 1024 || oldPtr > freeList[indx])
		{
			return oldPtr;
		}
		int ptr = removeNode(indx);
		System.arraycopy(mem, oldPtr, mem, ptr, u2b(nu));
		if (oldPtr != unitsStart)
		{
			insertNode(oldPtr, indx);
		}
		else
		{
			unitsStart += u2b(i2u(indx));
		}
		return ptr;
	}

	private int cutOff(int ctx, int order)
	{
		if (numStats(ctx) == 0)
		{
			int s = oneState(ctx);
			if (successor(s) >= unitsStart)
			{
				if (order < maxOrder)
				{
					setSuccessor(s, cutOff(successor(s), order + 1));
				}
				else
				{
					setSuccessor(s, 0);
				}
				if (successor(s) != 0 || order <= 9)
				{
					return ctx;
				}
			}
			specialFreeUnit(ctx);
			return 0;
		}
		int tmp = (numStats(ctx) + 2) >> 1;
		setStats(ctx, moveUnitsUp(stats(ctx), tmp));
		int i = numStats(ctx);
		for (int s = stats(ctx) + i * 6; s >= stats(ctx); s -= 6)
		{
			if (successor(s) < unitsStart)
			{
				int lastState = stats(ctx) + (i--) * 6;
				setSuccessor(s, 0);
				swapStates(s, lastState);
			}
			else if (order < maxOrder)
			{
				setSuccessor(s, cutOff(successor(s), order + 1));
			}
			else
			{
				setSuccessor(s, 0);
			}
		}
		if (i != numStats(ctx) && order != 0)
		{
			setNumStats(ctx, i);
			int s = stats(ctx);
			if (i < 0)
			{
				insertNode(s, u2i(tmp));
				specialFreeUnit(ctx);
				return 0;
			}
			if (i == 0)
			{
				setFlags(ctx, (flags(ctx) & 0x10) + 0x08 * (sym(s) >= 0x40 ? 1 : 0));
				copyState(oneState(ctx), s);
				insertNode(s, u2i(tmp));
				int os = oneState(ctx);
				setFreq(os, (freq(os) + 11) >> 3);
			}
			else
			{
				refresh(ctx, tmp, summFreq(ctx) > 16 * i ? 1 : 0);
			}
		}
		return ctx;
	}

	private void expandTextArea()
	{
		int[] count = new int[NUM_INDEXES];
		if (loUnit != hiUnit)
		{
			set32(loUnit, 0);
		}
		int node = unitsStart;
		while (u32(node) == EMPTY_NODE)
		{
			set32(node, 0);
			count[u2i(u32(node + 8))]++;
			node += u2b(u32(node + 8));
		}
		unitsStart = node;
		for (int i = 0; i < NUM_INDEXES; i++)
		{
			// next is the place that holds the link: the list head or a node's next field.
			int nextHolder = -1;
			while (count[i] != 0)
			{
				int n = nextHolder < 0 ? freeList[i] : u32(nextHolder + 4);
				while (u32(n) == 0)
				{
					int following = u32(n + 4);
					if (nextHolder < 0)
					{
						freeList[i] = following;
					}
					else
					{
						set32(nextHolder + 4, following);
					}
					n = following;
					stamps[i]--;
					if (--count[i] == 0)
					{
						break;
					}
				}
				nextHolder = n;
			}
		}
	}

	private void nextContext()
	{
		int c = successor(foundState);
		if (orderFall == 0 && c >= unitsStart)
		{
			minContext = maxContext = c;
		}
		else
		{
			updateModel();
			minContext = maxContext;
		}
	}

	private void update1()
	{
		int s = foundState;
		setFreq(s, freq(s) + 4);
		setSummFreq(minContext, summFreq(minContext) + 4);
		if (freq(s) > freq(s - 6))
		{
			swapStates(s, s - 6);
			foundState = s -= 6;
			if (freq(s) > MAX_FREQ)
			{
				rescale();
			}
		}
		nextContext();
	}

	private void update1_0()
	{
		prevSuccess = 2 * freq(foundState) >= summFreq(minContext) ? 1 : 0;
		runLength += prevSuccess;
		setSummFreq(minContext, summFreq(minContext) + 4);
		setFreq(foundState, freq(foundState) + 4);
		if (freq(foundState) > MAX_FREQ)
		{
			rescale();
		}
		nextContext();
	}

	private void updateBin()
	{
		setFreq(foundState, freq(foundState) + (freq(foundState) < 196 ? 1 : 0));
		prevSuccess = 1;
		runLength++;
		nextContext();
	}

	private void update2()
	{
		setSummFreq(minContext, summFreq(minContext) + 4);
		setFreq(foundState, freq(foundState) + 4);
		if (freq(foundState) > MAX_FREQ)
		{
			rescale();
		}
		runLength = initRL;
		updateModel();
		minContext = maxContext;
	}

	private int makeEscFreq(int numMasked, int[] escFreq)
	{
		int ns = numStats(minContext);
		if (ns == 0xFF)
		{
			escFreq[0] = 1;
			return DUMMY_SEE;
		}
		int see = (ns2Indx[ns + 2] - 3) * 32
				+ (summFreq(minContext) > 11 * (ns + 1) ? 1 : 0)
				+ 2 * (2 * ns < numStats(suffix(minContext)) + numMasked ? 1 : 0)
				+ flags(minContext);
		int r = seeSumm[see] >>> seeShift[see];
		seeSumm[see] = (seeSumm[see] - r) & 0xFFFF;
		escFreq[0] = r + (r == 0 ? 1 : 0);
		return see;
	}

	private void seeUpdate(int see)
	{
		if (seeShift[see] < PERIOD_BITS && --seeCount[see] == 0)
		{
			seeSumm[see] = (seeSumm[see] << 1) & 0xFFFF;
			seeCount[see] = 3 << seeShift[see]++;
		}
	}

	// ---- range decoder ----

	private int nextByte()
	{
		if (in.available() == 0)
		{
			return 0;
		}
		inputRead++;
		return in.readBitsUnchecked(8);
	}

	private int threshold(int total)
	{
		range = Integer.divideUnsigned(range, total);
		return Integer.divideUnsigned(code, range);
	}

	private void rangeDecode(int start, int size)
	{
		start *= range;
		low += start;
		code -= start;
		range *= size;
		while (true)
		{
			if (Integer.compareUnsigned(low ^ (low + range), TOP) >= 0)
			{
				if (Integer.compareUnsigned(range, BOT) >= 0)
				{
					break;
				}
				range = (0 - low) & (BOT - 1);
			}
			code = (code << 8) | nextByte();
			range <<= 8;
			low <<= 8;
		}
	}

	private int decodeSymbol()
	{
		int ns = numStats(minContext);
		if (ns != 0)
		{
			int s = stats(minContext);
			int count = threshold(summFreq(minContext));
			int hiCnt = freq(s);
			if (count < hiCnt)
			{
				rangeDecode(0, freq(s));
				foundState = s;
				int symbol = sym(s);
				update1_0();
				return symbol;
			}
			prevSuccess = 0;
			int i = ns;
			do
			{
				s += 6;
				if ((hiCnt += freq(s)) > count)
				{
					rangeDecode(hiCnt - freq(s), freq(s));
					foundState = s;
					int symbol = sym(s);
					update1();
					return symbol;
				}
			}
			while (--i != 0);
			if (count >= summFreq(minContext))
			{
				return -2;
			}
			rangeDecode(hiCnt, summFreq(minContext) - hiCnt);
			java.util.Arrays.fill(charMask, -1);
			charMask[sym(s)] = 0;
			i = ns;
			do
			{
				s -= 6;
				charMask[sym(s)] = 0;
			}
			while (--i != 0);
		}
		else
		{
			int os = oneState(minContext);
			int[] row = binSumm[ns2Indx[freq(os) - 1]];
			int index = prevSuccess + ns2BSIndx[numStats(suffix(minContext))] + flags(minContext) + ((runLength >> 26) & 0x20);
			int prob = row[index];
			range >>>= 14;
			if (Integer.compareUnsigned(Integer.divideUnsigned(code, range), prob) < 0)
			{
				rangeDecode(0, prob);
				row[index] = prob + (1 << INT_BITS) - ((prob + (1 << (PERIOD_BITS - 2))) >> PERIOD_BITS);
				foundState = os;
				int symbol = sym(os);
				updateBin();
				return symbol;
			}
			rangeDecode(prob, (1 << 14) - prob);
			prob = prob - ((prob + (1 << (PERIOD_BITS - 2))) >> PERIOD_BITS);
			row[index] = prob;
			initEsc = EXP_ESCAPE[prob >> 10];
			java.util.Arrays.fill(charMask, -1);
			charMask[sym(os)] = 0;
			prevSuccess = 0;
		}
		int[] escFreq = new int[1];
		while (true)
		{
			int numMasked = numStats(minContext);
			do
			{
				orderFall++;
				if (suffix(minContext) == 0)
				{
					return -1;
				}
				minContext = suffix(minContext);
			}
			while (numStats(minContext) == numMasked);
			int hiCnt = 0;
			int s = stats(minContext);
			int i = 0;
			int num = numStats(minContext) - numMasked;
			do
			{
				int k = charMask[sym(s)];
				hiCnt += freq(s) & k;
				ps[i] = s;
				s += 6;
				i -= k;
			}
			while (i != num);

			int see = makeEscFreq(numMasked, escFreq);
			int freqSum = escFreq[0] + hiCnt;
			int count = threshold(freqSum);
			if (count < hiCnt)
			{
				int k = 0;
				hiCnt = 0;
				while ((hiCnt += freq(ps[k])) <= count)
				{
					k++;
				}
				s = ps[k];
				rangeDecode(hiCnt - freq(s), freq(s));
				seeUpdate(see);
				foundState = s;
				int symbol = sym(s);
				update2();
				return symbol;
			}
			if (count >= freqSum)
			{
				return -2;
			}
			rangeDecode(hiCnt, freqSum - hiCnt);
			seeSumm[see] = (seeSumm[see] + freqSum) & 0xFFFF;
			do
			{
				charMask[sym(ps[--i])] = 0;
			}
			while (i != 0);
		}
	}

	// ---- range encoder ----

	private void emit(BitBuffer out)
	{
		out.writeBits(low >>> 24, 8);
		range <<= 8;
		low <<= 8;
	}

	private void encoderNormalize(BitBuffer out)
	{
		while (true)
		{
			if (Integer.compareUnsigned(low ^ (low + range), TOP) >= 0)
			{
				if (Integer.compareUnsigned(range, BOT) >= 0)
				{
					return;
				}
				range = (0 - low) & (BOT - 1);
			}
			emit(out);
		}
	}

	private void rangeEncode(int start, int size, int total, BitBuffer out)
	{
		range = Integer.divideUnsigned(range, total);
		low += start * range;
		range *= size;
		encoderNormalize(out);
	}

	/**
	 * Encodes symbol, or the end of the data for -1, in the current context.
	 */
	private void encodeSymbol(int symbol, BitBuffer out)
	{
		int ns = numStats(minContext);
		if (ns != 0)
		{
			int s = stats(minContext);
			if (sym(s) == symbol)
			{
				rangeEncode(0, freq(s), summFreq(minContext), out);
				foundState = s;
				update1_0();
				return;
			}
			prevSuccess = 0;
			int sum = freq(s);
			int i = ns;
			do
			{
				s += 6;
				if (sym(s) == symbol)
				{
					rangeEncode(sum, freq(s), summFreq(minContext), out);
					foundState = s;
					update1();
					return;
				}
				sum += freq(s);
			}
			while (--i != 0);
			java.util.Arrays.fill(charMask, -1);
			charMask[sym(s)] = 0;
			i = ns;
			do
			{
				s -= 6;
				charMask[sym(s)] = 0;
			}
			while (--i != 0);
			rangeEncode(sum, summFreq(minContext) - sum, summFreq(minContext), out);
		}
		else
		{
			int os = oneState(minContext);
			int[] row = binSumm[ns2Indx[freq(os) - 1]];
			int index = prevSuccess + ns2BSIndx[numStats(suffix(minContext))] + flags(minContext) + ((runLength >> 26) & 0x20);
			int prob = row[index];
			if (sym(os) == symbol)
			{
				range = (range >>> 14) * prob;
				encoderNormalize(out);
				row[index] = prob + (1 << INT_BITS) - ((prob + (1 << (PERIOD_BITS - 2))) >> PERIOD_BITS);
				foundState = os;
				updateBin();
				return;
			}
			range >>>= 14;
			low += prob * range;
			range *= (1 << 14) - prob;
			encoderNormalize(out);
			prob = prob - ((prob + (1 << (PERIOD_BITS - 2))) >> PERIOD_BITS);
			row[index] = prob;
			initEsc = EXP_ESCAPE[prob >> 10];
			java.util.Arrays.fill(charMask, -1);
			charMask[sym(os)] = 0;
			prevSuccess = 0;
		}
		int[] escFreq = new int[1];
		while (true)
		{
			int numMasked = numStats(minContext);
			do
			{
				orderFall++;
				if (suffix(minContext) == 0)
				{
					// Escaping from the lowest order is the end marker.
					return;
				}
				minContext = suffix(minContext);
			}
			while (numStats(minContext) == numMasked);
			int see = makeEscFreq(numMasked, escFreq);
			int s = stats(minContext);
			int sum = 0;
			int i = numStats(minContext) + 1;
			do
			{
				int cur = sym(s);
				if (cur == symbol)
				{
					int lowCount = sum;
					int matched = s;
					do
					{
						sum += freq(s) & charMask[sym(s)];
						s += 6;
					}
					while (--i != 0);
					rangeEncode(lowCount, freq(matched), sum + escFreq[0], out);
					seeUpdate(see);
					foundState = matched;
					update2();
					return;
				}
				sum += freq(s) & charMask[cur];
				charMask[cur] = 0;
				s += 6;
			}
			while (--i != 0);
			rangeEncode(sum, escFreq[0], sum + escFreq[0], out);
			seeSumm[see] = (seeSumm[see] + sum + escFreq[0]) & 0xFFFF;
		}
	}

	/**
	 * Encodes the pending input of the cell's compressor into out; once that compressor is
	 * ending its data (or for a cell without one), also the end marker and the last bytes of the
	 * range coder.
	 *
	 * @return 1 when the data has ended, 0 otherwise.
	 */
	public int encode(Cell cell, BitBuffer out)
	{
		if (!rangeStarted)
		{
			low = 0;
			range = 0xFFFFFFFF;
			rangeStarted = true;
		}
		CompressionStream source = cell.source;
		if (source != null)
		{
			for (; source.inPos < source.inBuffer; source.inPos++)
			{
				encodeSymbol(source.input[source.inPos] & 0xFF, out);
			}
			if (source.flushMode != 1)
			{
				return 0;
			}
		}
		encodeSymbol(-1, out);
		for (int i = 0; i < 4; i++)
		{
			out.writeBits(low >>> 24, 8);
			low <<= 8;
		}
		return 1;
	}

	/**
	 * Decodes symbols into output while it has room and the input suffices.
	 *
	 * @return 1 at the end of the data, 0 when more input or room is needed, 2 if the data is
	 *         broken.
	 */
	public int decode(BitInputBuffer input, SlidingWindow2 output)
	{
		in = input;
		boolean all = inputRead + input.available() >= inputLength;
		if (!rangeStarted)
		{
			if (input.available() < 4 && !all)
			{
				return 0;
			}
			range = 0xFFFFFFFF;
			low = 0;
			code = 0;
			for (int i = 0; i < 4; i++)
			{
				code = (code << 8) | nextByte();
			}
			rangeStarted = true;
		}
		// A symbol takes a few bytes at most; the last ones are decoded once all input is here.
		while (output.freeSpace() > 0 && (all || input.available() >= 64))
		{
			int symbol = decodeSymbol();
			if (symbol == -1)
			{
				return 1;
			}
			if (symbol < 0)
			{
				throw new ErrorUtil(101, "Error decoding PPMd data.");
			}
			output.writeByte(symbol);
		}
		return 0;
	}
}
