/*
 * Holds a workflow context's stored exception and wraps the Transaction utility with
 * in-transaction checks. Steps record a failure with setException, and callers choose how to
 * rethrow it: by exact class through maybeThrowException, or as an Error or RuntimeException
 * through maybeThrowAsRuntimeOrError. Commit and rollback first test Transaction.inTransaction, so
 * calls made outside a transaction are logged and ignored. commitRootTransaction commits each
 * remaining open level at the end of a workflow, up to 999 rounds.
 */
package com.norrerex.server.workflow;

import com.norrerex.exceptions.AuthorizationException;
import com.norrerex.exceptions.CommunicationException;
import com.norrerex.exceptions.SystemException;
import com.norrerex.exceptions.TransactionFailedException;
import com.norrerex.infrastructureServices.foundationFramework.utilities.Transaction;
import com.norrerex.server.logger.LogLevel;
import com.norrerex.server.logger.Logger;
import com.norrerex.server.logger.LoggerFactory;
import com.norrerex.server.logger.MsgBuilder;
import com.norrerex.util.ExceptionBuilder;

public abstract class BaseContext implements IWorkflowContext
{
     /**
      * null means no failure is recorded. setException overwrites the value, so only the last
      * failure is kept.
      */
     private Throwable exception;

     public final Throwable getException() {
          return exception;
     }

     public abstract String getSession();

     public final void maybeThrowCommSysAuth() throws CommunicationException, SystemException, AuthorizationException
     {
          // Only one exception is stored, so at most one of these calls throws. Subclasses of
          // these three types are not rethrown.
          maybeThrowException(CommunicationException.class);
          maybeThrowException(SystemException.class);
          maybeThrowException(AuthorizationException.class);
     }

     // Rethrows a stored Error or RuntimeException as is; any other stored exception is wrapped in a RuntimeException.
     public final void maybeThrowAsRuntimeOrError() throws Error, RuntimeException
     {
          Throwable ex = getException();
          if ( ex != null ) {
               if ( ex instanceof Error ) throw (Error)ex;
               if ( ex instanceof RuntimeException ) throw (RuntimeException)ex;
               // Checked exceptions are wrapped with the original as the cause, so the stack trace
               // is preserved.
               throw new RuntimeException(MsgBuilder.get().add("Wrapped unhandled exception as a runtime: ").add(ex,true).end(), ex);
          }
     }

     // Rethrows the stored exception only if its class is exactly the given one.
     public final <T extends Exception> void maybeThrowException(Class<T> p_exType) throws T
     {
          Throwable ex = getException();
          // Uses == on classes rather than instanceof, so a subclass of p_exType is not rethrown.
          // The unchecked cast cannot fail because the classes are identical.
          if ( ex != null && ex.getClass() == p_exType ) {
               throw (T) ex;
          }
     }

     public final void setException(Throwable p_exception) {
          exception = p_exception;
     }

     public void startTransaction() {
          // A second call while a transaction is open does nothing, instead of starting another
          // one.
          if(!Transaction.inTransaction()){
              Transaction.startTransaction();
          }
     }

     public boolean commitTransaction() throws TransactionFailedException
     {
          // Defaults to rolling back and throwing when the commit fails.
          return commitTransaction(true);
     }

     public boolean commitTransaction(boolean p_rollbackAndThrowExceptionOnFailure) throws TransactionFailedException
     {
          if ( Transaction.inTransaction() ) {
               boolean result = Transaction.commit();
               // With the flag false, a failed commit just returns false and leaves any rollback
               // to the caller. With it true, the rollback runs before exception code 3010 is
               // thrown.
               if ( !result && p_rollbackAndThrowExceptionOnFailure) {
                    rollbackTransaction();
                    throw ExceptionBuilder.transactionFailedException(
                          MsgBuilder.get()
                               .add("Failed to commit (rolled back) in ")
                               .add(getDescription())
                               .end(),
                          3010);
               }
               return result;
          }
          else {
               Logger logger = LoggerFactory.getInstance().getDefault();
               logger.debug(
                  MsgBuilder.get()
                   .add("BaseContext: WARNING! Commit Transaction called when workflow is not in transaction Ignored.")
                   .add("caller context", getClass().getName())
                   .add("caller id", this.toString())
               );
               // A commit with no open transaction counts as success, so callers continue
               // normally.
               return true;
          }
     }

     public void rollbackTransaction() {
          if(Transaction.inTransaction()){
             Transaction.rollback();
          } else {
            Logger logger = LoggerFactory.getInstance().getDefault();
            logger.info(MsgBuilder.get()
                     .add("rollbackTransaction() called when workflow not in transaction!  Ignored."));
          }
     }

     public void commitRootTransaction()
     {
          // Commits every transaction still open at the end of the workflow.  Any level beyond the first is a
          // leftover nested transaction and is reported with an alarm; a failed commit is alarmed and rolled back.
          for (int i=1; i<1000 && Transaction.inTransaction(); ++i)
          {
             // Round 1 commits the root. From round 2 on, each round is a leftover nested level
             // and raises an alarm. Only round 2 attaches a stack trace, so one alarm carries it
             // without repeating it for deeper levels.
             if (i>1) {
                MsgBuilder msg = MsgBuilder.get()
                                 .add("Committing nested 'leftover' transaction at end of workflow: ")
                                 .add("this should not happen.")
                                 .add("wfContext", getDescription())
                                 .add("nestingLevel", i);
                if ( i == 2 ) {
                   msg.newLine().add(new Exception("STACK TRACE OF LEFTOVER TRANSACTION:"));
                }
                LoggerFactory.getInstance().getDefault().alarm(msg);
             }
             if ( LoggerFactory.getInstance().getDefault().isLoggable(LogLevel.AUDIT) ) {
                LoggerFactory.getInstance().getDefault().audit(
                   MsgBuilder.get()
                   .add("Committing root transaction for")
                   .add("wfContext", getDescription())
                );
             }

             // A failed commit is rolled back before the loop checks inTransaction again for the
             // next round.
             if ( !Transaction.commit() )
             {
                LoggerFactory.getInstance().getDefault().alarm(
                   MsgBuilder.get()
                   .add("Failed to commit 'leftover' transaction at end of workflow for ")
                   .add("wfContext", getDescription())
                );
                Transaction.rollback();
             }
          }
     }

     // true if a transaction is in progress
     public final boolean inTransaction() { return Transaction.inTransaction(); }
}
