/*
 * Holds a resource path, an optional name and a state code as a value object, with equality and
 * hashing over all three fields. The constructor rejects a null path, and StateCode.checkState
 * rejects any code other than 0 or 1.
 */
package a;

import app.ListCursor;
import app.ResourcePath;
import app.StateCode;

public class bp {
	
	private ResourcePath path;
	private String name;
	private short code;
	/**
	 * Class object for a.bp, loaded by loadClass the first time equals reaches the exact-class
	 * check and reused after that.
	 */
	private static Class clazz;
	
	public bp(ResourcePath path, String name, short code){
		if(path == null) throw new NullPointerException("Path not defined");
		StateCode.checkState(code);
		this.path = path;
		this.name = name;
		this.code = code;
	}
	
	public boolean equals(Object obj){
        if(obj == this) return true;
	    if(obj == null) return false;
    	if(obj.getClass() != (clazz == null ? (clazz = loadClass("a.bp")) : clazz)) return false;
        bp ca = (bp)obj;
        return ca.code == code && ListCursor.equalsObj(name, ca.name) && ListCursor.equalsObj(path, ca.path);
	}
	
	public int hashCode(){
        int hes = path.hashCode();
        if (name != null) hes = 31*hes+name.hashCode();
        hes = 31*hes+code;
        return hes;
	}
	
    private static Class loadClass(String className){
        try {
             return Class.forName(className);
           } catch(ClassNotFoundException cnfe){
             throw new NoClassDefFoundError(cnfe.getMessage());
           }
    }
}
