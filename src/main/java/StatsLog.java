import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Collects usage events in memory and hands the whole table to a StatUploader once 40 events
 * accumulate or the deadline passes. The counter and deadline survive restarts through flush().
 */
public final class StatsLog
{
    /** Identifiant d'enregistrement pour correspondre aux évènements de type Démarrage */
    private static final String EVENT_START = "jp_start";
    
    /** Identifiant d'enregistrement pour correspondre aux évènements de type Réinitialisation */
    private static final String EVENT_RESET = "jp_reset";
    
    /** Identifiant d'enregistrement pour correspondre aux évènements de la page 1 */
    private static final String EVENT_PAGE_ONE = "jp_page_one";
    
    /** Identifiant d'enregistrement pour correspondre aux évènements de la page 2 */
    private static final String EVENT_PAGE_TWO = "jp_page_two";
    
    /** Identifiant d'enregistrement pour correspondre aux évènements de la page 3 */
    private static final String EVENT_PAGE_THREE = "jp_page_three";
    
    /** Identifiant d'enregistrement pour correspondre aux évènements de la page 4 */
    private static final String EVENT_PAGE_FOUR = "jp_page_four";
    
    /**
     * Key of a bookkeeping record kept with the events. Its slotIndex holds eventCount and its
     * timestamp holds expiryTime; it is not an event.
     */
    private static final String EVENT_UPLOAD = "jp_upload_cfg";
    
    /** Nombre maximum d'évènements à enregistrer à la suite */
    private static final short UPLOAD_LIMIT = 40;
    
    /** Nombre maximum d'évènement à conserver sans déclencher un upload */
    private static final short MAX_ENTRIES = 80;
    
    /** Durée maximum (en ms) pendant laquelle les évènements peuvent rester enregistrés avant upload */
    private static final long TIME_LIMIT = 1000 * 60 * 60 * 24 * 7; // 1 semaine
    
    /**
     * Events not yet handed to an uploader. Each key maps to a Vector of SaveRecord, except the
     * EVENT_UPLOAD key.
     */
    private static Hashtable pendingStats;
    /**
     * Table passed to a StatUploader thread. This class only replaces, saves or deletes it and
     * never edits its entries.
     */
    private static Hashtable uploadQueue;
    private static short eventCount;
    private static long expiryTime;
    
    /**
     * Valeur désactivant éventuellement le stockage de statistiques en fonction du terminal.
     */
    public final static boolean disabled;
    
    static
    {
        disabled = checkDisabled();
        if( !disabled )
        {
	        // Valeurs par défaut
	        expiryTime   = System.currentTimeMillis() + TIME_LIMIT;
	        eventCount   = 0;
	        
	        // Recherche de stats non encore uploadées
	        try
	        {
	            // A missing or unreadable "stats" record ends in the catch below, since a null
	            // table fails on get. That leaves an empty table with the default counter and
	            // deadline.
	            pendingStats = (Hashtable)Storage.load("stats");
	            // Récupération d'une éventuelle date limite et du nombre d'évènements sauvegardés
	            RecordKey key = new RecordKey(EVENT_UPLOAD);
	            SaveRecord record;
	            if( (record = (SaveRecord)pendingStats.get(key)) == null )
	            {
	            }
	            else
	            {
	                // Restores the counter and deadline that flush() stored.
	                expiryTime = record.timestamp;
	                eventCount = record.slotIndex;
	            }
	        }
	        catch( Exception e )
	        {
	            if( pendingStats == null )
	            {
	                pendingStats = new Hashtable();
	            }
	        }
	        
	        // Recherche d'une file de stats à l'envoi
	        try
	        {
	            uploadQueue = (Hashtable)Storage.load("statsToUpload");
	            if( uploadQueue != null && !uploadQueue.isEmpty() )
	            {
	                // While failed is true, maybeUpload starts no new upload until eventCount
	                // reaches MAX_ENTRIES.
	                StatUploader.failed = true;
	                new Thread(new StatUploader(uploadQueue)).start();
	            }
	        }
	        catch( Exception e ) { }
        }
    }


	/**
	 * Sauvegarde l'état des stats.
	 */
	public static void flush()
	{
	    if( disabled ) return;
	    
	    // Si un upload est en cours, on pause 5 secondes
	    for( int i = 10; StatUploader.running && i > 0; i-- )
	    {
	        // Waits at most 10 × 500 ms = 5 s for a running upload, then saves anyway.
	        AppUtils.sleep(500);
	    }
	    
	    // Enregistrer le flag
	    try
        {
            // The marker is written into pendingStats itself. It is therefore saved with the
            // events, and it is also in the table a later maybeUpload gives to the uploader.
            RecordKey key = new RecordKey(EVENT_UPLOAD);
            SaveRecord record = new SaveRecord();
            record.slotIndex = eventCount;
            record.timestamp = expiryTime;
            pendingStats.put(key, record);
            Storage.save(pendingStats, "stats");
        }
        catch( IOException ioe ) { }

        // A null queue leaves any stored "statsToUpload" untouched. IOExceptions are ignored, so
        // saving is best effort.
        try
        {
	        // Enregistrer les stats à envoyer (s'il y en a)
	        if( uploadQueue != null )
	        {
	            if( !uploadQueue.isEmpty() )
	            {
	                Storage.save(uploadQueue, "statsToUpload");
	            }
	            else
	            {
	                // Ne pas laisser de record obsolète
	                Storage.delete("statsToUpload");
	            }
	        }
	    }
	    catch( IOException ioe ) { }
	}


    /**
     * Vérifier si le stockage de statistiques est possible ou non.
     */
    private static boolean checkDisabled()
    {
        boolean ret;
        
        try
	    {
	        // Any failure reading "logDisabled" (absent, null, wrong type) falls to the catch,
	        // which enables logging and stores FALSE. When true, both stored tables are deleted so
	        // no old statistics remain.
	        if( (ret = ((Boolean)Storage.load("logDisabled"))) == true )
	        {
                try
                {
                    // Enlever éventuellement les flags
                    Storage.delete("stats");
                }
                catch( Exception e ) { }
                try
                {
                    Storage.delete("statsToUpload");
                }
                catch( Exception e ) { }	            
	        }
	    }
        catch( Exception e )
        {
	        // Par défaut, le stockage est effectué
	        try
	        {
	            // On sauve la valeur pour plus tard
	            Storage.save(Boolean.FALSE, "logDisabled");
	        }
	        catch( Exception e2 ) { }
	        ret = false;
        }
        return ret;
    }
    

	// Méthodes pour enregistrer les évènements
	
	public static void recordStart( short appCount )
	{
	    if( disabled ) return;
	    
	    RecordKey key;
	    Vector eventList = getEventList(key = new RecordKey(EVENT_START));
		
		SaveRecord record = new SaveRecord();
		record.slotIndex = appCount;
		record.timestamp = System.currentTimeMillis();
		
		eventList.addElement(record);
		// getEventList does not insert new lists, so this put is what stores the first event of a
		// key.
		pendingStats.put(key, eventList);
		maybeUpload();
	}

	
	public static void recordReset()
	{
	    if( disabled ) return;
	    
	    RecordKey key;
	    Vector eventList = getEventList(key = new RecordKey(EVENT_RESET));
		
		SaveRecord record = new SaveRecord();
		// Fixed code 50, outside the page codes 1–4 and the item codes 10–43.
		record.slotIndex = 50;
		record.timestamp = System.currentTimeMillis();
		
		eventList.addElement(record);
		pendingStats.put(key, eventList);
		
		maybeUpload();
	}	
	
	public static void recordPage( int number )
	{
	    if( disabled ) return;
	    
	    String eventName;
	    int eventNumber;
	    // Only page indices 0–3 are logged, as codes 1–4. Any other value returns without counting
	    // an event.
	    switch( number )
	    {
	        case 0:
	            eventName   = EVENT_PAGE_ONE;
	            eventNumber = 1;
	            break;
	            
	        case 1:
	            eventName   = EVENT_PAGE_TWO;
	            eventNumber = 2;
	            break;
	            
	        case 2:
	            eventName   = EVENT_PAGE_THREE;
	            eventNumber = 3;
	            break;
	            
	        case 3:
	            eventName   = EVENT_PAGE_FOUR;
	            eventNumber = 4;
	            break;
	            
	        default:
	            return;
	    }
		
	    RecordKey key;
	    Vector eventList = getEventList(key = new RecordKey(eventName));
		
		SaveRecord record = new SaveRecord();
		record.timestamp = System.currentTimeMillis();
		record.slotIndex = (short)eventNumber;
		
		eventList.addElement(record);
		pendingStats.put(key, eventList);
		maybeUpload();
	}
	

	// Codes d'évènement : la dizaine indique l'action, l'unité le type d'élément
	public static void recordCreate( ItemWithImage item )
	{
	    if( disabled ) return;
	    
		RecordKey key;
	    Vector eventList = getEventList(key = item.resolveFont());
		
		SaveRecord record;
		record           = new SaveRecord();
		record.timestamp = System.currentTimeMillis();
		
		// Checks run in order, so an item matching several types takes the first code. An item
		// matching none keeps the slotIndex a new SaveRecord starts with.
		if( item instanceof BasicAppDescriptor )
		{
			record.slotIndex = 11;
		}
		else if( item instanceof AppIconItem )
		{
			record.slotIndex = 14;
		}
		else if( item instanceof AppDescriptor )
		{
			int kind = ((AppDescriptor)item).getKind();
            if( kind == (byte)1 )
            {
                record.slotIndex = 13;
            }
            else if( kind == (byte)2 )
            {
                record.slotIndex = 12;
            }
            else
            {
		        // Autre
			    record.slotIndex = 10;
			}
		}
		
		eventList.addElement(record);
		pendingStats.put(key, eventList);
		
		maybeUpload();
	}
	
	
	public static void recordDelete( ItemWithImage item )
	{
	    if( disabled ) return;
	    
		RecordKey key;
	    Vector eventList = getEventList(key = item.resolveFont());
		
		SaveRecord record;
		record           = new SaveRecord();
		record.timestamp = System.currentTimeMillis();
		
		if( item instanceof BasicAppDescriptor )
		{
			record.slotIndex = 21;
		}
		else if( item instanceof AppDescriptor )
		{
			int kind = ((AppDescriptor)item).getKind();
            if( kind == (byte)1 )
            {
                record.slotIndex = 23;
            }
            else if( kind == (byte)2 )
            {
                record.slotIndex = 22;
            }
            else
            {
			    record.slotIndex = 20;
			}
		}
		
		eventList.addElement(record);
		pendingStats.put(key, eventList);
		
		maybeUpload();
	}
	
	
	public static void recordMove( ItemWithImage item )
	{
	    if( disabled ) return;
	    
		RecordKey key;
	    Vector eventList = getEventList(key = item.resolveFont());
		
		SaveRecord record;
		record           = new SaveRecord();
		record.timestamp = System.currentTimeMillis();
		
		if( item instanceof BasicAppDescriptor )
		{
			record.slotIndex = 31;
		}
		else if( item instanceof AppDescriptor )
		{
			int kind;
		    switch( kind = ((AppDescriptor)item).getKind() )
            {
                case 1:
                    record.slotIndex = 33;
                    break;
                    
                case 2:
                    record.slotIndex = 32;
                    break;
                    
                default:
			        record.slotIndex = 30;
            }
		}
		
		eventList.addElement(record);
		pendingStats.put(key, eventList);
		
		maybeUpload();
	}
	
	
	public static void recordOpen( ItemWithImage item )
	{
	    if( disabled ) return;
	    
		RecordKey key;
	    Vector eventList = getEventList(key = item.resolveFont());
		
		SaveRecord record;
		record           = new SaveRecord();
		record.timestamp = System.currentTimeMillis();
		
		if( item instanceof BasicAppDescriptor )
		{
			record.slotIndex = 41;
		}
		else if( item instanceof AppDescriptor )
		{
			int kind;
			switch( kind = ((AppDescriptor)item).getKind() )
            {
                case 1:
                    record.slotIndex = 43;
                    break;
                    
                case 2:
                    record.slotIndex = 42;
                    break;
                    
                default:
			        record.slotIndex = 40;
            }
		}
		
		eventList.addElement(record);
		pendingStats.put(key, eventList);
		
		maybeUpload();
	}
	

    /**
	 * Appelé par chaque enregistrement pour déclencher l'envoi si les limites maximales ont été
	 * atteintes.
	 */
	private static void maybeUpload()
	{
	    // Vérifier si une limite est atteinte
	    if( ++eventCount >= UPLOAD_LIMIT || expiryTime < System.currentTimeMillis() )
	    {
	        // Vérifier si le seuil max est dépassé
	        if( eventCount >= MAX_ENTRIES )
	        {
	            // Réactiver l'envoi
	            StatUploader.failed = false;
	        }
	        
	        // Vérifier si un upload est en cours
	        if( !StatUploader.running && !StatUploader.failed )
	        {
	            // The counter is incremented before the test, so the 40th event triggers. While an
	            // upload is running or failed, events pile up here, and reaching 80 clears failed
	            // to force a retry. A failed table that was never sent goes again first, and the new
	            // events wait for the next upload. Otherwise the filled table goes to the uploader and
	            // a fresh one replaces it, so later records never touch the table being sent.
	            if( uploadQueue == null || uploadQueue.isEmpty() )
	            {
	                uploadQueue = pendingStats;
	                pendingStats = new Hashtable();
	            }
	            
	            eventCount = 0;
	            // TIME_LIMIT is computed in int arithmetic. One week (604,800,000 ms) fits, but
	            // four weeks (2,419,200,000) would overflow before widening to long.
	            expiryTime = System.currentTimeMillis() + TIME_LIMIT;
	            
	            // Lancer la vérification et l'envoi
	            new Thread(new StatUploader(uploadQueue)).start();
	        }
	    }
	}
	
	
	private static Vector getEventList( RecordKey key )
	{
	    Vector eventList;
	    // Returns the stored list, or a new one that is not yet in pendingStats.
	    if( (eventList = (Vector)pendingStats.get(key)) == null )
	    {
	        eventList = new Vector();
	    }
	    return eventList;
	}
	
}
