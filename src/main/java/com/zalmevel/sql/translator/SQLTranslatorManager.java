/*
 * Resolves a dialect name, either a short alias or a longer product name, to a SQLTranslator.
 * Names are stored lower-cased in a map of translator classes. getSQLTranslator lower-cases the
 * requested name, finds the class, and calls its static getInstance reflectively, so each dialect
 * returns its own shared instance. Reflection failures are printed and end in a null return, and
 * the manager itself is created once, lazily, by getInstance.
 */
package com.zalmevel.sql.translator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class SQLTranslatorManager {

   private static SQLTranslatorManager manager;

   /**
    * Maps lower-cased names to Class objects rather than instances; several names point at the
    * same class.
    */
   private HashMap translators = new HashMap();

   /**
    * Registers both a short alias and a long product name for several dialects; mysql and oracle
    * have only an alias, and Derby has only its long name.
    */
   protected SQLTranslatorManager(){
      addSQLTranslator("mysql",MySQLTranslator.class);
      addSQLTranslator("as400",AS400SQLTranslator.class);
      addSQLTranslator("mssql",MSSQLTranslator.class);
      addSQLTranslator("oracle",OracleSQLTranslator.class);
      addSQLTranslator("postgres",PostgreSQLTranslator.class);
      addSQLTranslator("Microsoft SQL Server",MSSQLTranslator.class);
      addSQLTranslator("DB2 UDB for AS/400",AS400SQLTranslator.class);
      addSQLTranslator("PostgreSQL",PostgreSQLTranslator.class);
      addSQLTranslator("Apache Derby",DerbySQLTranslator.class);
   }//constructor

   public void addSQLTranslator(String translatorName, Class translator){
      // Lower-casing the key makes lookups ignore case; registering a name that already exists
      // replaces its class.
      translators.put(translatorName.toLowerCase(), translator);
   }//method

   public SQLTranslator getSQLTranslator(String translatorName){
      System.out.println("Getting translator: " + translatorName);

      // The prms alias is matched against the exact input before lower-casing, so PRMS is not
      // redirected.
      if(translatorName.equals("prms"))translatorName = "as400";

      Class translatorClass = (Class)translators.get(translatorName.toLowerCase());

      SQLTranslator translator = null;

      try{
         if(translatorClass != null){
            Method getInstanceMethod = translatorClass.getMethod("getInstance");

            if(getInstanceMethod == null){
               Constructor constructor = translatorClass.getConstructor();
               translator = (SQLTranslator)constructor.newInstance();
               System.out.println("Translator: " + translator.getClass().getName());
            }else{
               // Passing null as the target works because getInstance is static.
               translator = (SQLTranslator)getInstanceMethod.invoke(null);
         }//if
            return translator;
         }//if
      }catch(NoSuchMethodException nse){
         nse.printStackTrace();
      }catch(IllegalAccessException iae){
         iae.printStackTrace();
      }catch(InstantiationException ie){
         ie.printStackTrace();
      }catch(InvocationTargetException ite){
         ite.printStackTrace();
      }//try

      // Reached when the name is not registered or a reflective step threw; callers get null and
      // must check for it.
      System.err.println("Unknown Translator: " + translatorName);
      return null;
   }//method

   public static SQLTranslatorManager getInstance(){
      // Builds the manager, and with it the default registry, on the first call only.
      if(manager == null)manager = new SQLTranslatorManager();
      return manager;
   }//getInstance
}//class
