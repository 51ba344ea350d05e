/*
 * Runs as a background loop that keeps a two-slot banner cache fresh. Each pass sleeps until the
 * cache expires, requests new entries over HTTP and stores them in the cache. It then notifies the
 * host controller only when the pass succeeded. The query names the ids of the entries currently
 * cached, and the reply says whether each slot is kept or replaced. readEntry decodes a
 * replacement slot, and readBytes reads its image bytes.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class EditorialFetcher implements Runnable {
   AppMenuController host;
   TimedCache cache;
   private boolean hasImage;
   /**
    * Counts consecutive passes that found the cache already expired, for the back-off below.
    */
   private int failCount = 0;
   public EditorialFetcher(AppMenuController host, TimedCache cache) {
      this.host = host;
      this.cache = cache;
   }

   public final void run() {
      while(true) { 
         // Delay is measured from the cache's own expiry, so a stale cache triggers an immediate
         // refresh.
         long delay = this.cache.expiresAt - System.currentTimeMillis(); 
         if (delay < 0L) {
            delay = 0L;
         }

         long sleepTime = delay;
         if (delay <= 0L) {
            sleepTime = 0L;
            // With expiresAt in the past, the first pass sleeps 0 with count 1 and the second
            // sleeps 0 with count 2. The third raises the count to 3, sleeps 30000 ms and resets
            // the count.
            ++this.failCount;
            // back off after repeated immediate refreshes
            if (this.failCount > 2) {
               sleepTime = 30000L;
               this.failCount = 0;
            }
         } else {
            this.failCount = 0;
         }
         
         try {
            if (sleepTime > 0L) {
               Thread.sleep(sleepTime);
            }
         } catch (InterruptedException e) {
        	 // An interrupt is the only way this loop ends.
        	 return;
         }

         HttpConnection conn = null;
         DataInputStream instream = null;
         boolean error = false;
         
         try {
        
            // The query lists the cached ids, for example "?c1=5&c2=7". If the first slot is empty
            // or has id -1, it becomes "?c2=7".
            StringBuffer buffer = new StringBuffer("http://content.example/front/editorial.php");
            char separator = '?';
            BannerItem first = this.cache.getFirst();
            if(first != null && first.id != -1)
            {
               buffer.append('?');
               buffer.append("c1=");
               buffer.append(first.id);
               separator = '&';
            }

            BannerItem second = this.cache.getSecond();
            if(second != null && second.id != -1)
            {
               buffer.append(separator);
               buffer.append("c2=");
               buffer.append(second.id);
            }

            conn = JumpPage.openConnection(buffer.toString(), Connector.READ);
            int responseCode = conn.getResponseCode();
            if(responseCode != HttpConnection.HTTP_OK)
            {
               throw new IOException(new StringBuffer().append("HTTP response code: ").append(responseCode).toString());
            }

            this.hasImage = false;
            instream = conn.openDataInputStream();
            // The reply starts with a lifetime in seconds. Multiplying by 1000L widens it to long
            // before the multiply, so large values do not overflow int.
            long expire = instream.readInt() * 1000L;
            long expire1 = System.currentTimeMillis() + expire;
            // This second expiry comes from the HTTP Expires and Date headers rather than from the
            // body.
            long expire2 = System.currentTimeMillis() + (conn.getExpiration() - conn.getDate());
            boolean keepSecond = false;
            // Each slot is a boolean "keep" flag followed, when false, by an entry encoded as
            // readEntry expects.
            boolean keepFirst = instream.readBoolean();
            BannerItem banner = keepFirst?this.cache.getFirst():this.readEntry(instream, true);
            
            keepSecond = instream.readBoolean();
            BannerItem banner2 = keepSecond?this.cache.getSecond():this.readEntry(instream, false);
            if(this.hasImage || keepFirst)
            {
               this.cache.set(banner, banner2, expire1, expire2);
            } else
            {
               this.cache.set(banner2, banner2, expire1, expire2);
            }
         }
         catch(IOException ioexception)
         {
            // Failures of any kind are swallowed. The next pass retries according to the cache's
            // expiry, and the host is not notified.
            error = true;
         }
         catch(Exception exception)
         {
            error = true;
         }
         finally
         {
            IoUtil.close(instream);
            IoUtil.close(conn);
         }
         
         if (!error) {
        	 this.host.handleTask(this);
         }
      }
   }

   /**
    * A positive leading short marks a present entry and becomes its id. The entry then carries a
    * UTF link, an int byte length and the image bytes. A short of zero or less yields a BannerItem
    * with default fields. Only the first slot sets hasImage.
    */
   private BannerItem readEntry(DataInputStream instream, boolean firstOne) throws IOException {
         BannerItem item = new BannerItem();
         short style;
         if((style = instream.readShort()) > 0)
         {
            if(firstOne)
            {
               this.hasImage = true;
            }
            item.id = style;
            item.url = instream.readUTF();
            int length = instream.readInt();
            if (length < 0) {
               throw new IOException(new StringBuffer().append("Invalid image length: ").append(length).toString());
            }
            byte[] buffer = readBytes(instream, length);
            item.setIcon2(Image.createImage(buffer, 0, buffer.length));
         }

         return item;
   }

   // Reads exactly 'length' bytes, growing the buffer only as data arrives
   private static byte[] readBytes(DataInputStream instream, int length) throws IOException {
      byte[] chunk = new byte[4096];
      // The initial capacity is capped at one chunk, so a large declared length does not allocate
      // up front. For length 10000 with full reads, the chunks are 4096, 4096 and 1808.
      ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, chunk.length));
      int remaining = length;
      while (remaining > 0) {
         // A read may return fewer bytes than requested, so the loop subtracts only the count
         // actually read.
         int n = instream.read(chunk, 0, Math.min(remaining, chunk.length));
         if (n < 0) {
            throw new EOFException();
         }
         out.write(chunk, 0, n);
         remaining -= n;
      }
      return out.toByteArray();
   }
}
