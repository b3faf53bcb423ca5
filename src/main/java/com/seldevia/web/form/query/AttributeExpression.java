package com.seldevia.web.form.query;

import java.util.Vector;

/**
* The AttributeExpression class represents an expression that is
* made up out of an attribute name, a predicate, and an list of values.
* Example: author = xyz
*          date_expire >= today + 3
* @see AttributeExpression, Predicate
*/

public abstract class AttributeExpression extends Expression
{
        /**
         * Filled only by registerPredicates through registerPredicate. The constructors call it,
         * so each expression starts with its own list, sized for five before it grows.
         */
        private Vector m_vectPredicates = new Vector(5);
        private LogicalOperator m_operator = null;
        private Attribute m_attribute = null;
        private Predicate m_predicate = null;
        private Vector m_vectValues = null;

        //------------
        // Protected
        //------------

        /**
        * Allows a concrete subclass of AttributeExpression
        * to register any new Predicate variant it may wish
        * to provide, in addition to those already provided
        * by this base abstract class.
        * @param predicate The Predicate to register
        */
        protected void registerPredicate( Predicate predicate )
        {
                // Duplicates are not checked, so registering the same Predicate twice lists it
                // twice.
                m_vectPredicates.addElement( predicate );

        } //--- registerPredicate


        //------------
        // Public
        //------------

        /**
        * Method to return the set of registered Predicates.
        * This allows other classes to chain through the set of known predicates.
        * @return A Vector object.
        */
        public Vector getRegisteredPredicates()
        {
                // The live list is returned, not a copy, so callers that change it change this
                // expression's registry.
                return m_vectPredicates;

        } //--- getRegisteredPredicates

        /**
        * Allows a concrete subclass of AttributeExpression to
        * register all expected Predicates, by invoking calls
        * to registerPredicate( predicate ).
        */
        public abstract void registerPredicates();

        /**
        * Method to return the AttributeExpression's LogicalOperator
        * @return A LogicalOperator object
        * @see LogicalOperator
        */
        public LogicalOperator getLogicalOperator()
        {
                return m_operator;

        } //--- getLogicalOperator

        /**
        * Method to set the AttributeExpression's LogicalOperator
        * @param operator An LogicalOperator object
        * @see LogicalOperator
        */
        public void setLogicalOperator( LogicalOperator operator )
        {
                // Null is allowed here; isEqual treats two null operators as equal.
                m_operator = operator;
        }

        /**
        * Method to return the AttributeExpression's Attribute
        * @return An Attribute object
        * @see Attribute
        */
        public Attribute getAttribute()
        {
                return m_attribute;
        }

        /**
        * Method to set the AttributeExpression's Attribute
        * @param attribute An Attribute object
        * @see Attribute
        */
        public void setAttribute( Attribute attribute )
        {
                m_attribute = attribute;
        }

        /**
        * Method to return the AttributeExpression's Predicate
        * @return A Predicate object
        * @see Predicate
        */
        public Predicate getPredicate()
        {
                return m_predicate;
        }

        /**
        * Method to set the AttributeExpression's Predicate
        * @param predicate A Predicate object
        * @see Predicate
        */
        public void setPredicate( Predicate predicate )
        {
                m_predicate = predicate;
        }

        /**
        * Method to return the AttributeExpression's array of values
        * @return A Vector object
        */
        public Vector getValues()
        {
                return m_vectValues;
        }

        /**
        * Method to set the AttributeExpression's array of values
        * @param values A Vector object
        */
        public void setValues( Vector values )
        {
                // The Vector is kept by reference, not copied. isEqual expects String elements.
                m_vectValues = values;
        }

        /**
        * Method to return whether an Expression is equal to
        * the this Expression
        * @param   expression Expression object to compare w/
        * @return  true if equal
        */
        public boolean isEqual( Expression expression )
        {
                // These flags are combined with & at the end. Every flag except equalValues starts
                // false, so any flag left unset makes the result false. A non-AttributeExpression
                // argument leaves them unset and yields false.
                boolean equalAttribute = false;
                boolean equalPredicate = false;
                boolean equalValues = true;
                boolean equalOperator = false;
                if (expression instanceof AttributeExpression)
                {
                        // Null attributes or predicates on either side throw here rather than
                        // compare as unequal.
                        equalAttribute = getAttribute().isEqual(((AttributeExpression)expression).getAttribute());
                        equalPredicate = getPredicate().isEqual(((AttributeExpression)expression).getPredicate());
                        Vector values = getValues();
                        Vector otherValues = ((AttributeExpression)expression).getValues();
                        // Only this side's length drives the loop. Extra values on the other side
                        // are checked after it. For example, neither [a] against [a, b] nor [a,
                        // b] against [a] counts as equal.
                        for (int i = 0; i < values.size(); i++)
                        {
                                String l_StrMe = null;
                                String l_StrYou = null;
                                try
                                {
                                        // Elements must be Strings or a ClassCastException
                                        // follows. A null element on this side throws.
                                        equalValues = ((String)values.elementAt(i)).equals((String)otherValues.elementAt(i));
                                }
                                catch (IndexOutOfBoundsException err)
                                {
                                        // A shorter other list ends at an out-of-range index.
                                        // continue keeps looping, but every later index is also
                                        // out of range, so the result stays false.
                                        equalValues = false;
                                        continue;
                                }
                                if (!equalValues)
                                {
                                        break;
                                }
                        }
                        if (otherValues != null && otherValues.size() > values.size())
                        {
                                equalValues = false;
                        }
                        LogicalOperator myOp = getLogicalOperator();
                        LogicalOperator youOp = ((AttributeExpression)expression).getLogicalOperator();
                        // Operators match when both are null, or when both sqlValues are equal or
                        // both null. One side null gives false.
                        if (myOp!=null)
                        {
                                if (youOp!=null)
                                {
                                        String myString = myOp.sqlValue();
                                        String youString = youOp.sqlValue();
                                        if (myString!=null)
                                        {
                                                equalOperator = myString.equals(youString);
                                        }
                                        else if (youString==null)
                                        {
                                                equalOperator = true;
                                        }
                                }
                        }
                        else if (youOp==null)
                        {
                                equalOperator = true;
                        }
                }
                // The non-short-circuit & evaluates all four flags, but they are plain booleans,
                // so the outcome equals &&.
                return equalAttribute & equalPredicate & equalValues & equalOperator;
        }

        /**
        * The Constructor registers all expected Predicates.
        */
        public AttributeExpression()
        {
                //--- Allow concrete subclasses to register Predicates
                registerPredicates();
        }

        /**
         * The operator is set before registerPredicates, so an override may read it.
         */
        public AttributeExpression( LogicalOperator operator )
        {
                setLogicalOperator( operator );
                //--- Allow concrete subclasses to register Predicates
                registerPredicates();
        }
} //--- AttributeExpression
