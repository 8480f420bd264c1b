package QualaRex;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Wraps one ReentrantReadWriteLock; many readers may hold it at once while a writer holds it
 * alone.
 */
public class ReadWriteGuard {
	
	private Lock readLock = null;
	private Lock writeLock = null;
	
	/**
	 * Initializes a read-write lock
	 */
	public ReadWriteGuard() {

		// Both views come from the same lock, which is what makes readers and the writer exclude
		// each other.
		ReadWriteLock lock = new ReentrantReadWriteLock();
		this.readLock = lock.readLock();
		this.writeLock = lock.writeLock();
	}
	
	/** 
     * Acquire the read lock. 
     */  
    public void lockRead() {  
    	// Each lock call must be paired with the matching unlock on the same thread, or the lock
    	// stays held.
    	this.readLock.lock();
    }  
  
    /** 
     * Release the read lock. 
     */  
    public void unlockRead() {  
    	this.readLock.unlock();
    }  
  
    /** 
     * Acquire the write lock.
     */  
    public void lockWrite() {  
    	this.writeLock.lock();
    }  
  
    /** 
     * Release the write lock. 
     */  
    public void unlockWrite() {  
    	this.writeLock.unlock();
    }
}
