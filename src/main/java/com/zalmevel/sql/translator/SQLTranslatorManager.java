package com.zalmevel.sql.translator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class SQLTranslatorManager {

   private static SQLTranslatorManager manager;

   private HashMap translators = new HashMap();

   protected SQLTranslatorManager(){
      addSQLTranslator("mysql",(mySQLTranslatorClass == null ? (mySQLTranslatorClass = classForName("com.zalmevel.sql.translator.MySQLTranslator")) : mySQLTranslatorClass));
      addSQLTranslator("as400",(aS400SQLTranslatorClass == null ? (aS400SQLTranslatorClass = classForName("com.zalmevel.sql.translator.AS400SQLTranslator")) : aS400SQLTranslatorClass));
      addSQLTranslator("mssql",(mSSQLTranslatorClass == null ? (mSSQLTranslatorClass = classForName("com.zalmevel.sql.translator.MSSQLTranslator")) : mSSQLTranslatorClass));
      addSQLTranslator("oracle",(oracleSQLTranslatorClass == null ? (oracleSQLTranslatorClass = classForName("com.zalmevel.sql.translator.OracleSQLTranslator")) : oracleSQLTranslatorClass));
      addSQLTranslator("postgres",(postgreSQLTranslatorClass == null ? (postgreSQLTranslatorClass = classForName("com.zalmevel.sql.translator.PostgreSQLTranslator")) : postgreSQLTranslatorClass));
      addSQLTranslator("Microsoft SQL Server",(mSSQLTranslatorClass == null ? (mSSQLTranslatorClass = classForName("com.zalmevel.sql.translator.MSSQLTranslator")) : mSSQLTranslatorClass));
      addSQLTranslator("DB2 UDB for AS/400",(aS400SQLTranslatorClass == null ? (aS400SQLTranslatorClass = classForName("com.zalmevel.sql.translator.AS400SQLTranslator")) : aS400SQLTranslatorClass));
      addSQLTranslator("PostgreSQL",(postgreSQLTranslatorClass == null ? (postgreSQLTranslatorClass = classForName("com.zalmevel.sql.translator.PostgreSQLTranslator")) : postgreSQLTranslatorClass));
      addSQLTranslator("Apache Derby",(derbySQLTranslatorClass == null ? (derbySQLTranslatorClass = classForName("com.zalmevel.sql.translator.DerbySQLTranslator")) : derbySQLTranslatorClass));
   }//constructor

   public void addSQLTranslator(String translatorName, Class translator){
      translators.put(translatorName.toLowerCase(), translator);
   }//method

   public SQLTranslator getSQLTranslator(String translatorName){
      System.out.println("Getting translator: " + translatorName);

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

      System.err.println("Unknown Translator: " + translatorName);
      return null;
   }//method

   public static SQLTranslatorManager getInstance(){
      if(manager == null)manager = new SQLTranslatorManager();
      return manager;
   }//getInstance

   static Class classForName(String className){
      try{
         return Class.forName(className);
      }catch(ClassNotFoundException e){
         throw new NoClassDefFoundError(e.getMessage());
   }//try
   }//classForName

   static Class mySQLTranslatorClass;

   static Class aS400SQLTranslatorClass;

   static Class mSSQLTranslatorClass;

   static Class oracleSQLTranslatorClass;

   static Class postgreSQLTranslatorClass;

   static Class derbySQLTranslatorClass;

}//class
