package com.seldevia.web.failover;

import com.seldevia.web.common.Trace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Wraps a session attribute. Externalizable so that only serializable values
 * are written; m_readyForCommit tracks whether the object was prepared for commit.
 */
class AttributeWrapper implements Externalizable {

  private String m_name = null;

  private Object m_value = null;

  private boolean m_readyForCommit = false;  

  /** flag to determine if the value is Serializable - is needed since 
      ReplicatedSession.getAttribute wraps the value and the value can be null  **/
  private boolean m_isValueSerializble = true;
  
  // you need default constructor for Externalizable
  public AttributeWrapper() {
    super();
  }

  public AttributeWrapper(String name, Object value) {
    super();    
    m_name = name;
    m_value = value;
    m_readyForCommit = false;
    // Decided once here; a null value is not Serializable, so it is written without name or value.
    m_isValueSerializble = value instanceof Serializable;
  }

  /**
   * Wraps the object with the right wrapper if object is HttpSessionBindingListener or
   * HttpSessionActivationListener. All other objects are wrapped in
   * AttributeWrapper.
   * @param key
   * @param value
   * @return right instance instance
   */
  static AttributeWrapper getInstance(String key, Object value) {
    // Binding listeners are checked first, so a value that is both kinds of listener only gets
    // binding events forwarded.
    if(value instanceof HttpSessionBindingListener) {
      return new AttributeSessionBindingListenerWrapper(key, value);
    }else if (value instanceof HttpSessionActivationListener) {
      return new AttributeSessionActivationListenerWrapper(key, value);
    }
    return new AttributeWrapper(key, value);
  }

  /**
   * Reads the serializable flag and, if the value was serializable,
   * the name and value from the stream.
   */
  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {
    // Must mirror writeExternal exactly: the flag first, then name and value only when the flag is
    // true.
    m_isValueSerializble = in.readBoolean();
    if(m_isValueSerializble) {
      // Read the fields from the stream
      m_name = (String) in.readObject();
      m_value = in.readObject();
    }    
  }

  /**
   * Writes the serializable flag and, if the value is serializable,
   * the name and value to the stream.
   */
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeBoolean(m_isValueSerializble);
    if(m_isValueSerializble) {
      // Writes fields to the stream
      out.writeObject(m_name);
      out.writeObject(m_value);
    }
  }
  
  /**
   * Prepares the object to be commited. Returns true if it can be commited and tags
   * the object as being ready for commit
   */
  boolean prepareForCommit() {
    //a null value cannot be committed
    if(m_value == null)
    {
      // Once cleared the flag stays false, so this wrapper is never committed again even if
      // setValue later stores a value.
      m_isValueSerializble = false;
    }
    
    if(Trace.FAILOVER) {
      // The trial serialization only traces problems; it never changes the flag or the result.
      checkSerializability();
    }
    if (m_isValueSerializble) {
      m_readyForCommit = true;
    }
    return m_isValueSerializble;
  }

  /**
   * Test with byte array output stream.
   * Failures are only traced, never thrown.
   */
  private void checkSerializability() {
    String message = null;
    List<String> nonSerializableName = new ArrayList<String>();		
    try {
      if (m_name != null) {
        if (m_value != null) {
          if (m_isValueSerializble) {
            doCheckSerializability();
          }else{
            message = "Value does not implement serializable";
          }
        }
      }
    } catch (ClassNotFoundException e) {
      message = e.getMessage();
    } catch (IOException e) {
      ObjectAnalyzer oa = new ObjectAnalyzer();
      nonSerializableName = oa.getNonSerializableFieldNames(m_value);
      message = e.getMessage();
    }
    
    if (message != null) {
      String text = "Object in session is not serializable: attribute name: " +
          m_name + " attribute value class: " + m_value.getClass().getName() + ", Reason: ";
      if (nonSerializableName.size()>0) {
	      	for(String name:nonSerializableName){
	      		Trace.println(text+name);
	      	}
      } 
      else {
      	Trace.println(text + message);
      }
    }
  }

  /**
   * @return Returns the value.
   */
  Object getValue() {
    return m_value;
  }

  /**
   * @param value The value to set.
   */
  void setValue(Object value) {
    m_value = value;
  }

  /**
   * Serializes and deserializes the value, retrying up to 3 times on concurrent
   * modification; the third concurrent modification is rethrown.
   * A NoClassDefFoundError ends the check.
   */
  private void doCheckSerializability() throws IOException, ClassNotFoundException{
    // Locks the value so that code synchronizing on it cannot change it while it is serialized.
    synchronized (m_value) {
      boolean serializable = false;
      int index = 0;
      // At most 3 attempts; the sleep of 10 ms between attempts gives the other thread time to
      // finish its change.
      while((! serializable) && index < 3) {
        try {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          ObjectOutputStream oos = new ObjectOutputStream(baos);
          oos.writeObject(m_value);
          ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
          ObjectInputStream ois = new ObjectInputStream(bais);    
          ois.readObject();
          serializable = true;
        } catch (NoClassDefFoundError ex) {
      	  // A class missing at runtime ends the check silently rather than reporting the value.
      	  return;
        }catch(ConcurrentModificationException ce) {
          //value was updated in another thread but session was not flagged as dirty
          if(serializable==false && index==2) {
            throw ce;
          }
          try {
            Thread.sleep(10);
          } catch (InterruptedException e) {
          }
          index ++;      
        }
      }
    }   
  } 
}
