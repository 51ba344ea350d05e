import javax.microedition.lcdui.Font;

public final class TextUtils
{	
	public static String[] split(String text, char delimiter)
	{
		char[] chars = text.toCharArray();
		int start = 0;
		ChildList parts = null;
		
		for(int i = 0; i < chars.length; ++i)
		{
			if(chars[i] == delimiter)
			{
				(parts != null ? parts : (parts = new ChildList())).add(new String(chars, start, i - start));
				start = i + 1;
			}
		}
		
		if(parts == null) return new String[]{ text };
		parts.add(new String(chars, start, chars.length - start));
		
		return (String[])parts.toArray(new String[parts.size]);
	}
	
	public static void wrapText(String text, Font font, int widthFirstLine, int widthOtherLines, ChildList list)
	{
		int lineStart = 0;
		int index;
		char[] array = text.toCharArray();
		char c;
		
		int lastSpaceIndex = -1;
		int lastSpaceX = 0;
		int currentPixelX = 0;
		
		for(index = 0; index < array.length; ++index)
		{
			c = array[index];
			currentPixelX += font.charWidth(c);	
			
			// saut de ligne forcé
			if(c == '\n')
			{
				// don't wrap NL
				list.add(new String(array, lineStart, index - lineStart));
				lastSpaceIndex = -1;
				lineStart = index + 1;
				currentPixelX = 0;
				widthFirstLine = widthOtherLines;
			}
			else
			// saut de ligne, dépassement d'édition
			if(currentPixelX > widthFirstLine && index > 0)
			{
				// la césure tombe sur un blanc: le blanc est ignoré
				if(c == ' ' || c == '\t')
				{
					list.add(new String(array, lineStart, index - lineStart));
					lineStart = index + 1;
					currentPixelX = 0;
					lastSpaceIndex = -1;
				}
				else
				{
					if(lastSpaceIndex == -1)
					{
						if(index > lineStart + 1)
						{
							index--;
						}
						list.add(new String(array, lineStart, index - lineStart));
						lineStart = index;
						currentPixelX = 0;
					}
					else
					{
						// passer à la ligne suivante avec le mot entier
						currentPixelX -= lastSpaceX;
						
						// couper la ligne au dernier blanc
						list.add(new String(array, lineStart, lastSpaceIndex - lineStart));
						lineStart = lastSpaceIndex + 1;
						lastSpaceIndex = -1;
					}
				}
				widthFirstLine = widthOtherLines;
			}
			else 

			if(c == ' ' || c == '\t')
			{
				lastSpaceIndex = index;
				lastSpaceX = currentPixelX;
			}
		}
		
		// ajouter le reste de la chaîne à la liste
		list.add(new String(array, lineStart, array.length - lineStart));
	}
}
