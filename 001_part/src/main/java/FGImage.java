import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FGImage
{
    private Image m_image;

    // Static factory method.
    public static FGImage createImage(String fileName) {
        FGImage image = new FGImage();
        image.init(fileName);
        return image;
    }

    // Creates a blank mutable image.
    public void init(int w, int h) {
        // Image.createImage(w, h) gives a mutable image, the only kind getGraphics can draw into.
        m_image = Image.createImage(w, h);
    }

    public void init(String fileName)
    {
        FGData file = FGEngine.getEngine().getFileSystem().getFile(fileName);
        if (file == null)
        {
            FGEngine.fatal("Could not load image: "+fileName);
        }
        else
        {
            init(file);
        }
    }

    public void init(FGData file)
    {
        try
        {
          // Free memory first on V3 and V300 handsets.
          FGString sku = FGEngine.getEngine().getSku();
          if (sku != null && (sku.equals("SKU_V3") || sku.equals("SKU_V300")) && !FGEngine.bInfNoSystemGC)
          {
            System.gc();
          }
			// Only the first m_dataLength bytes of m_data are decoded.
			m_image = Image.createImage(file.m_data, 0, file.m_dataLength);
		} catch (java.lang.Exception e) {
      		// Decode failures are reported here. OutOfMemoryError is an Error, so it is not
      		// caught.
      		FGEngine.fatal("Could not load image from FGData");
		}
	}

	public void init( int[] rgba, int w, int h) {
		// The last argument true makes the top byte of each int alpha. The array needs at least w
		// * h entries.
		initFromJavaImage( Image.createRGBImage( rgba, w, h, true));
	}

	/**
	 * Images decoded from data or RGB are immutable, and Image.getGraphics throws
	 * IllegalStateException for them.
	 */
	public FGGraphics getGraphics() {
		return new FGGraphics( m_image.getGraphics());
	}
	
	public int getWidth()
	{
        return m_image.getWidth();
	}

  public int getHeight()
	{
        return m_image.getHeight();
    }

    public void drawSelf(FGGraphics pGC, int iDrawX, int iDrawY) {
		pGC.getJavaGraphics().drawImage(m_image, iDrawX, iDrawY, Graphics.TOP|Graphics.LEFT);
    }

	// Same as the above, but takes the anchor as an argument.
    public void drawSelf(FGGraphics pGC, int iDrawX, int iDrawY, int anchor) {
        pGC.getJavaGraphics().drawImage(m_image, iDrawX, iDrawY, anchor);
    }

  	// Draws a sub-region of the image
  	public void drawSelf(FGGraphics pGC, int iDrawX, int iDrawY, int iSrcX, int iSrcY, 
			int iWidth, int iHeight) {
    	pGC.getJavaGraphics().drawRegion(m_image, iSrcX, iSrcY, iWidth, iHeight, 0, iDrawX, iDrawY,
      		0);
  	}

	// Draws the image repeatedly tiled to fill the given region.
	public void drawTiled(FGGraphics pGC, int x, int y, int width, int height) {
		// Edge tiles are clipped by drawing a sub-region: an image 16 wide across a width of 40
		// draws columns of 16, 16 and 8.
		int xCur = x;
		for (int xRemaining = width; xRemaining > 0; ) {
			int yCur = y;
			int tileWidth = Math.min(getWidth(), xRemaining);
			for (int yRemaining = height; yRemaining > 0; ) {
				int tileHeight = Math.min(getHeight(), yRemaining);
				drawSelf(pGC, xCur, yCur, 0, 0, tileWidth, tileHeight);
				yCur += tileHeight;
				yRemaining -= tileHeight;
			}
			xCur += tileWidth;
			xRemaining -= tileWidth;
		}
	}

	public void drawSelfFlippedH(FGGraphics pGC, int iDrawX, int iDrawY) {
        // Emulates the horizontal flip by drawing 1-pixel-wide columns,
        // backwards.
        int width = getWidth();
        int height = getHeight();
        
        // For each column.
        for (int i = 0; i < width; i++) {
            // One drawRegion per column, so the cost grows with width. Output column 0 comes from
            // source column width - 1.
            drawSelf(pGC, iDrawX + i, iDrawY, width - i - 1, 0, 1, height);
        }
	}

    public void drawSelfFlippedV(FGGraphics pGC, int iDrawX, int iDrawY) {
        // Emulates the vertical flip by drawing 1-pixel-high rows,
        // backwards.
        int width = getWidth();
        int height = getHeight();
        
        // For each line.
        for (int i = 0; i < height; i++) {
            drawSelf(pGC, iDrawX, iDrawY + i, 0, height - i - 1, width, 1);
        }
    }
    
    public Image getJavaImage() {
        return m_image;
    }

    public void initFromJavaImage(Image image) {
        m_image = image;
    }
} // FGImage
