package com.velteno.libterms.config;

import android.content.Context;
import android.util.Log;

import com.velteno.libterms.Terms;
import com.velteno.libterms.model.TermsConfig;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Random;

/**
 * This class is used to store the {@link StoredConfig} data & config. It will store the data to a file
 * and is treated as a shared resource that is locked across calls.
 * 
 */
public class SharedData
{
	private static final String logTag = SharedData.class.getSimpleName();
	
	private Context context;

	private boolean useRandomName;
	private String randomName;

	private StoredConfig storedConfig;

    /**
	 * Constructor
	 * 
	 * @param context The context used to create the shared data file
	 */
	public SharedData(Context context)
	{
		this(context, false);
	}
	
	/**
	 * Constructor
	 * 
	 * @param context The context used to create the shared data file
	 * @param useRandomName If True then use a random string as the name of the file. This allows the presence of multiple files in the app's files directory.
	 */
	public SharedData(Context context, boolean useRandomName)
	{
		if (context == null)
		{
			throw new IllegalArgumentException("No context supplied");
		}
		
		this.context = context;
		this.useRandomName = useRandomName;
	}
	
	/**
	 * The random name is picked once per instance and then reused, so load and save hit the same
	 * file. Another instance picks its own name and cannot find this file again.
	 */
	private String getFileName()
	{
		String fileName;
		
		if (useRandomName)
		{
			if (randomName == null)
			{
				// nextInt can be negative, giving names like "Velteno-SharedData--42".
				randomName = "Velteno-SharedData-"+new Random().nextInt();
			}
			
			fileName = randomName;
		} else {
			fileName = "Velteno-SharedData";
		}
		
		return fileName;
	}

	/**
	 * Get the model from the file identified by the context and the fileName
	 * @return the stored model, or null if the file is missing or unreadable
	 */
    private static synchronized StoredConfig readConfig(Context context, String fileName)
    {
    	// Static synchronized locks on the class, so reads and writes from every SharedData
    	// instance are serialized against each other.
    	StoredConfig storedConfig = null;
    	ObjectInputStream ois = null;
    	FileInputStream fis = null;
    	
    	try
    	{
    		Context applicationContext = context.getApplicationContext();
    		
    		fis = applicationContext.openFileInput(fileName);
    		ois = new ObjectInputStream(fis);
    		
    		// Anything other than a missing file, such as a corrupt stream or failed cast, is only
    		// logged. The result is null, which loadStoredConfig treats the same as no file.
    		storedConfig = (StoredConfig) ois.readObject();
    	} catch (FileNotFoundException e) {
    		Log.d(logTag, "Shared data file not found");
    	} catch (Throwable t) {
    		Log.w(logTag, t);
    	} finally {
    		if (ois != null || fis != null)
    		{
    			try
    			{
        			// The object stream closes the file stream under it; without one, close the file.
        			(ois != null ? ois : fis).close();
    			} catch (Throwable t) {
    	    		Log.w(logTag, t);
    			}
        	}
    	}
    	
    	return storedConfig;
    }

    /**
     * Stores the StoredConfig 'model' to the file identified by the context and fileName
     */
    private static synchronized void writeConfig(Context context, String fileName, StoredConfig storedConfig)
    {
    	// Only IOException is caught here; other exceptions reach the caller. MODE_PRIVATE
    	// replaces any existing file rather than appending.
    	ObjectOutputStream oos = null;
    	FileOutputStream fos = null;
    	
    	try
        {
    		fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        	oos = new ObjectOutputStream(fos);
        	
        	oos.writeObject(storedConfig);
        	fos.getFD().sync();            	
    	} catch (IOException e) {
    		Log.w(logTag, e);
    	} finally {
    		if (oos != null || fos != null)
    		{
               	try
            	{
           			// The object stream closes the file stream under it; without one, close the file.
           			(oos != null ? oos : fos).close();
           		} catch (Throwable t) {
           			Log.w(logTag, t);
           		}
        	}
    	}
     }
    
    /**
     * Inits the {@link #storedConfig} with the model that was previously stored to the file. If no file then initialises default objects/values 
     */
    public void loadStoredConfig()
    {
    	storedConfig = readConfig(context, getFileName());
    	
    	// Defaults stay in memory only until saveStoredConfig writes them.
    	if (storedConfig == null)
    	{
    		storedConfig = new StoredConfig();
    		setToDefaults();
    	}
    }

    /**
     * Saves the current value of {@link #storedConfig} to the data file.
     */
    public void saveStoredConfig()
    {
    	// Nothing is written until loadStoredConfig or setToDefaults has run.
    	if (storedConfig !=null)
    	{
    		writeConfig(context, getFileName(), storedConfig);
       	}
    }
    
    /**
     * Resets {@link #storedConfig} to default values.
     */
    public void setToDefaults()
    {
    	storedConfig = new StoredConfig();
    	
		storedConfig.setCountryCode(null);
		storedConfig.setVersionUserAccepted(0);
		storedConfig.setHasAcceptedOnFirstRun(false);
		storedConfig.setReacceptIsPending(false);
		storedConfig.setAgeOfUserOnAccept(0);
		storedConfig.setLastTermsConfig(null);
    }

    /**
     * These accessors dereference storedConfig directly. Calling one before loadStoredConfig or
     * setToDefaults throws NullPointerException.
     */
    public String getCountryCode()
    {
    	return storedConfig.getCountryCode();
    }
    
    public void setCountryCode(String countryCode)
    {
    	storedConfig.setCountryCode(countryCode);
    }
    
	public Integer getVersionUserAccepted()
	{
		return storedConfig.getVersionUserAccepted();
	}
    	
	public void setVersionUserAccepted(Integer userAccepted)
	{
		storedConfig.setVersionUserAccepted(userAccepted);
	}
    
    public Boolean getHasAcceptedOnFirstRun()
	{
		return storedConfig.getHasAcceptedOnFirstRun();
	}
	
	public void setHasAcceptedOnFirstRun(Boolean hasAcceptedOnFirstRun)
	{
		storedConfig.setHasAcceptedOnFirstRun(hasAcceptedOnFirstRun);
	}
    
	public Boolean getReacceptIsPending()
	{
		return storedConfig.getReacceptIsPending();
	}
	
	public void setReacceptIsPending(Boolean reacceptIsPending)
	{
		storedConfig.setReacceptIsPending(reacceptIsPending);
	}

	public Integer getAgeOfUserOnAccept()
	{
		return storedConfig.getAgeOfUserOnAccept();
	}
	
	public void setAgeOfUserOnAccept(Integer ageOfUserOnAccept)
	{
		storedConfig.setAgeOfUserOnAccept(ageOfUserOnAccept);
	}

	public TermsConfig getLastTermsConfig()
	{
		return storedConfig.getLastTermsConfig();
	}

	public void setLastTermsConfig(TermsConfig termsConfig)
	{
		storedConfig.setLastTermsConfig(termsConfig);
	}
    
	/**
	 * @return milliseconds since the last check date, or -1 if there is none
	 */
	public long getMillisSinceLastCheckedDate()
	{
		long value;
		Date dateValue = storedConfig.getDateLastChecked();

		// -1 means never checked. Example: checked at 1000 ms, now 61000 ms, gives 60000. A clock
		// moved backwards can make the result negative.
		if (dateValue == null)
		{
			value = -1;
		} else {
			Date currentDate = new Date();

            value = currentDate.getTime() - dateValue.getTime();
		}
		
		return value;
	}
    	
	public Date getDateLastCheckedDate()
	{
		return storedConfig.getDateLastChecked();
	}
	
	public void setDateLastCheckedDate(Date dateLastCheckedDate)
	{
		storedConfig.setDateLastChecked(dateLastCheckedDate);
	}
	
	public Boolean getTermAcceptanceRequired()
	{
		return storedConfig.getTermAcceptanceRequired();
	}
	
	public void setTermAcceptanceRequired(Boolean termAcceptanceRequired)
	{
		storedConfig.setTermAcceptanceRequired(termAcceptanceRequired);
	}
	
	public Boolean getAgeGateRequired()
	{
		return storedConfig.getAgeGateRequired();
	}
	
	public void setAgeGateRequired(Boolean ageGate)
	{
		storedConfig.setAgeGateRequired(ageGate);
	}
	
	public Boolean getCanPassUnderAge()
	{
		return storedConfig.getCanPassUnderAge();
	}
	
	public void setCanPassUnderAge(Boolean canPassUnderAge)
	{
		storedConfig.setCanPassUnderAge(canPassUnderAge);
	}
    
	public Terms.TermsComplianceLevel getPreviousTermsComplianceLevel()
	{
		return storedConfig.getPreviousTermsComplianceLevel();
	}
	
	public void setPreviousTermsComplianceLevel(Terms.TermsComplianceLevel previousTermsComplianceLevel)
	{
		storedConfig.setPreviousTermsComplianceLevel(previousTermsComplianceLevel);
	}
    
	/**
	 * @return The explicitly set resource package name, or null if none was set.
	 */
	public String getResourcePackageName()
	{
		return storedConfig.getResourcePackageName();
	}
	
	public void setResourcePackageName(String packageName)
	{
		storedConfig.setResourcePackageName(packageName);
	}
    
	/**
	 * @return The explicitly set resource package name, or else the package name of the context.
	 */
	public String getResourcePackageNameOrDefault()
	{
		String packageName;
		String rPackageName = storedConfig.getResourcePackageName();
		
		if (rPackageName != null)
		{
			packageName = rPackageName;
		} else {
			packageName = context.getPackageName();
		}

		return packageName;
	}
	
	
}
