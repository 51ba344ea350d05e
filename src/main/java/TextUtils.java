import javax.microedition.lcdui.Font;

public final class TextUtils
{	
	public static String[] split(String text, char delimiter)
	{
		char[] srcArray = text.toCharArray();
		int braceLevel = 0;
		ChildList itemVector = null;
		
		for(int i = 0; i < srcArray.length; ++i)
		{
			if(srcArray[i] == delimiter)
			{
				(itemVector != null ? itemVector : (itemVector = new ChildList())).add(new String(srcArray, braceLevel, i - braceLevel));
				braceLevel = i + 1;
			}
		}
		
		if(itemVector == null) return new String[]{ text };
		itemVector.add(new String(srcArray, braceLevel, srcArray.length - braceLevel));
		
		return (String[])itemVector.toArray(new String[itemVector.size]);
	}
	
	public static void wrapText(String text, Font font, int widthFirstLine, int widthOtherLines, ChildList list)
	{
		int braceLevel = 0;
		int startIndex;
		char[] array = text.toCharArray();
		char c;
		
		int previousSpaceCount = -1;
		int previousAdvancedX = 0;
		int currentPixelX = 0;
		
		for(startIndex = 0; startIndex < array.length; ++startIndex)
		{
			c = array[startIndex];
			currentPixelX += font.charWidth(c);	
			
			// saut de ligne forcé
			if(c == '\n')
			{
				// don't wrap NL
				list.add(new String(array, braceLevel, startIndex - braceLevel));
				previousSpaceCount = -1;
				braceLevel = startIndex + 1;
				currentPixelX = 0;
				widthFirstLine = widthOtherLines;
			}
			else
			// saut de ligne, dépassement d'édition
			if(currentPixelX > widthFirstLine && startIndex > 0)
			{
				// la césure tombe sur un blanc: le blanc est ignoré
				if(c == ' ' || c == '\t')
				{
					list.add(new String(array, braceLevel, startIndex - braceLevel));
					braceLevel = startIndex + 1;
					currentPixelX = 0;
					previousSpaceCount = -1;
				}
				else
				{
					if(previousSpaceCount == -1)
					{
						if(startIndex > braceLevel + 1)
						{
							startIndex--;
						}
						list.add(new String(array, braceLevel, startIndex - braceLevel));
						braceLevel = startIndex;
						currentPixelX = 0;
					}
					else
					{
						// passer à la ligne suivante avec le mot entier
						currentPixelX -= previousAdvancedX;
						
						// couper la ligne au dernier blanc
						list.add(new String(array, braceLevel, previousSpaceCount - braceLevel));
						braceLevel = previousSpaceCount + 1;
						previousSpaceCount = -1;
					}
				}
				widthFirstLine = widthOtherLines;
			}
			else 

			if(c == ' ' || c == '\t')
			{
				previousSpaceCount = startIndex;
				previousAdvancedX = currentPixelX;
			}
		}
		
		// ajouter le reste de la chaîne à la liste
		list.add(new String(array, braceLevel, array.length - braceLevel));
	}
}
