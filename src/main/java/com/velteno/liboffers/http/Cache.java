package com.velteno.liboffers.http;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Date;

/**
 * Stores each item as one serialized file in the context cache directory, named FILE_PREFIX + id +
 * FILE_TIMESTAMP_SEPARATOR + expiry in epoch millis. The context field must be set before any
 * method runs.
 */
public class Cache {

  /**
   * Every lookup splits a name at the first occurrence of this separator, so an id that itself
   * contains it is split in the wrong place.
   */
  static final String FILE_TIMESTAMP_SEPARATOR = "_-_";
  static final String FILE_PREFIX = "ptocache_";

  Context context;


  /**
   * Get the cached item for the given podhash
   *
   * @param uniqueHash podHash
   * @return A deserialised container
   */


  public Object getCacheItemForId(final String uniqueHash) {

    Object returnObject = null;

    // Null or empty ids are rejected before any file access.
    if(uniqueHash == null || uniqueHash.isEmpty()){throw new IllegalArgumentException("Bad ID");}

    // Matching is by the whole id, so the id "ab" does not find a file written for "abc". When
    // several files match, the first name in the directory listing is used.
    File file = getCacheFileForIdIfExists(uniqueHash);

    if (file == null || !file.canRead()) {

      return null;
    }

    FileInputStream fileInputStream = null;
    try {
      fileInputStream = new FileInputStream(file);
      ObjectInputStream inputStream = new ObjectInputStream(fileInputStream);
      // Expiry is not checked on read. Any open, stream or class failure is printed and null is
      // returned, the same as a miss.
      returnObject = inputStream.readObject();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (StreamCorruptedException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } finally {
      if (fileInputStream != null) {
        try {
          fileInputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }

      }
    }

    return returnObject;
  }

  /**
   * This overwrites any cache items which share an ID
   */


  public void replaceCacheItemForId(final String uniqueHash, final Serializable object, final Date expiry) {

    // clear out any other existing cache items with this
    // id first
    clearCacheOfAllItemsWithId(uniqueHash);

    // Each expiry gives a different file name, so without the clear an older file for this id
    // would remain and could still be the one a lookup returns.
    putCacheItemForId(uniqueHash, object, expiry);
  }


  public void putCacheItemForId(final String uniqueHash, final Serializable object, final Date expiry) {

    if(uniqueHash == null || uniqueHash.isEmpty()){throw new IllegalArgumentException("Bad ID");}
    if(object == null){throw new IllegalArgumentException("Null object");}

    // Also throws if expiry is null.
    File file = getCacheFileForWrite(uniqueHash, expiry);

    FileOutputStream fileOutputStream = null;
    ObjectOutputStream oos = null;
    try {
      fileOutputStream = new FileOutputStream(file);
      oos = new ObjectOutputStream(fileOutputStream);
      oos.writeObject(object);

      // Sync the file descriptor so it's on disk when we flush
      fileOutputStream.getFD().sync();

    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (oos != null) {
        try {
          oos.close();
        } catch (IOException e) {
          // ignored
        }
      } else if (fileOutputStream != null) {
        try {
          fileOutputStream.close();
        } catch (IOException e) {
          // ignored
        }
      }
    }

  }


  public void clearCacheOfAllItems() {
    final File folder = context.getCacheDir();

    // GRAB LIST OF ALL RELEVANT FILES
    String[] fileterdList = folder.list(
        new FilenameFilter() {
          @Override
          public boolean accept(final File dir, final String name) {
            // Uses contains, not startsWith, so the prefix may appear anywhere in the name.
            return name.contains(FILE_PREFIX);
          }
        }
    );

    for (final String fileName : fileterdList) {
      new File(folder + "/" + fileName).delete();
    }

  }

  public void clearCacheOfAllItemsExpiringBefore(final Date date) {
    final File folder = context.getCacheDir();

    // GRAB LIST OF ALL RELEVANT FILES
    String[] fileterdList = folder.list(
        new FilenameFilter() {
          @Override
          public boolean accept(final File dir, final String name) {

            // make sure this file is a cache file
            // at all
            if (!name.contains(FILE_PREFIX)) {
              return false;
            }

            // other file timestamp
            int timestampIndex = name.indexOf(FILE_TIMESTAMP_SEPARATOR);

            // Does this file even have timestamp data?
            if (timestampIndex == -1) {
              return false;
            }

            // Okay this had a timestamp! Does this timestamp
            // expire before the date?
            String possibleTimestamp = name.substring(timestampIndex + FILE_TIMESTAMP_SEPARATOR.length(), name.length());
            Long timestamp;
            try {
              // The text after the first separator is read as epoch millis. For example,
              // "ptocache_ab_-_1000" gives 1000, and a name with trailing text after the digits is
              // skipped.
              timestamp = new Long(possibleTimestamp);
            } catch (NumberFormatException e) {
              return false;
            }

            // Inclusive: a file stamped 1000 is deleted when date.getTime() is 1000 or more.
            return timestamp != null && timestamp <= date.getTime();
          }
        }
    );

    for (final String fileName : fileterdList) {
      new File(folder + "/" + fileName).delete();
    }
  }

  public void clearCacheOfAllItemsWithId(final String uniqueHash) {
    final File folder = context.getCacheDir();

    // GRAB LIST OF ALL RELEVANT FILES
    String[] fileterdList = folder.list(
        new FilenameFilter() {
          @Override
          public boolean accept(final File dir, final String name) {

            // make sure this file is a cache file
            // at all
            if (!name.contains(FILE_PREFIX)) {
              return false;
            }

            // other file timestamp
            int timestampIndex = name.indexOf(FILE_TIMESTAMP_SEPARATOR);

            // Does this file even have timestamp data?
            if (timestampIndex == -1) {
              return false;
            }

            // Does the part before the timestamp contain the id?
            String otherUniqueHash = name.substring(0, timestampIndex);

            // The part before the separator still carries FILE_PREFIX, so it is compared with
            // FILE_PREFIX + id. For example, "ptocache_ab" is the id "ab", not "b" or "abc".
            return (otherUniqueHash != null && otherUniqueHash.equals(FILE_PREFIX + uniqueHash));
          }
        }
    );

    for (final String fileName : fileterdList) {
      new File(folder + "/" + fileName).delete();
    }
  }


  // PRIVATE METHODS
  // ---------------
  private File getCacheFileForIdIfExists(final String uniqueHash) {

    final File folder = context.getCacheDir();

    // GRAB LIST OF ALL RELEVANT FILES
    String[] fileterdList = folder.list(
        new FilenameFilter() {
          @Override
          public boolean accept(final File dir, final String name) {

            // Only a name of FILE_PREFIX + id before the separator is accepted.
            int timestampIndex = name.indexOf(FILE_TIMESTAMP_SEPARATOR);

            if (timestampIndex == -1) {
              return false;
            }

            String otherUniqueHash = name.substring(0, timestampIndex);

            return otherUniqueHash != null && otherUniqueHash.equals(FILE_PREFIX + uniqueHash);
          }
        }
    );

    // If we have any results return first
    if (fileterdList != null && fileterdList.length > 0) {
      return new File(folder + "/" + fileterdList[0]);
    }

    // otherwise...
    return null;
  }

  private File getCacheFileForWrite(final String uniqueHash, final Date expiry) {

    // Check input
    if (expiry == null) {
      throw new IllegalArgumentException("No expiry set");
    }
    if(uniqueHash == null || uniqueHash.isEmpty()){
      throw new IllegalArgumentException("No ID set");
    }

    final File folder = context.getCacheDir();
    // For example, id "abc" with expiry 1000 gives "<cacheDir>/ptocache_abc_-_1000".
    return new File(folder.getPath() + "/" + FILE_PREFIX + uniqueHash + FILE_TIMESTAMP_SEPARATOR + expiry.getTime());
  }

}
