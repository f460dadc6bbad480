/*
 * Reads the same three files as HeadExtractor, but the question logic is inline in main, and a
 * generic noun is written as "nphead--noun". For each parse it finds the first SBARQ and inspects
 * only the first of its non-terminals. A leading How gives sbarq's second word, and When/Where/Why
 * give the string "null". Otherwise it uses the head of the first WH phrase if that head is a
 * noun, or else the head leaf of the whole tree. Trees without an SBARQ always get the head leaf
 * of the whole tree.
 */
import edu.berkeley.nlp.ling.CollinsHeadFinder;
import edu.berkeley.nlp.syntax.Tree;
import edu.berkeley.nlp.syntax.Trees;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

public class HeadExtractor2 {
    
    // Finds the first subtree whose label and first two child labels match the pattern.
    private static Tree<String> checkingPattern(Tree<String> tree, Tree<String> pattern) {
        
        // Returns the node's second child, the NP. Matching stops once the second child has
        // matched, so only the first two children are compared, and both must match.
        Iterator<Tree<String>> it = tree.iterator();
        
        while(it.hasNext()) {
            Tree<String> t = it.next();
            if(t.getLabel().equals(pattern.getLabel())) {
                List<Tree<String>> childrenOfT = t.getChildren();
                List<Tree<String>> childrenOfPattern = pattern.getChildren();
                int j = 0;
                boolean found = true;
                for(int i = 0; i < childrenOfT.size(); i++) {
                    if(childrenOfT.get(i).getLabel().equals(childrenOfPattern.get(j).getLabel())) {
                        j++;
                        if(i == 1) {
                            break;
                        }
                    }
                    else {
                        found = false;
                        break;
                    }
                }
                // With the two-child pattern, a match leaves j at 2, so the child at index 1 (the
                // NP) is returned.
                if(found == true && j == childrenOfPattern.size()) {
                    return t.getChildren().get(j - 1);
                }
            }
        }
        return null;
    }
    
    /**
     * args[0] is the parse file, args[1] the question file and args[2] the output file; one
     * question line is consumed per parse line.
     */
    public static void main(String[] args) {
        FileInputStream fstream;
        try {
            fstream = new FileInputStream(args[0]);
            FileInputStream question = new FileInputStream(args[1]);
            BufferedReader q = new BufferedReader(new InputStreamReader(new DataInputStream(question)));
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            try {
                FileWriter writeStream = new FileWriter(args[2]);
            
                String line;
                int i = 1;
                Trees.PennTreeReader reader = null;
                Tree<String> t;
                Tree<String> tree = null;
                // A single head finder is built once and reused for every line.
                CollinsHeadFinder headFinder = new CollinsHeadFinder();
                String headString = "";
                // checkingPattern compares only the labels PP, IN and NP; the words in and np are
                // never compared, so a PP with any preposition matches.
                String pattern = "(PP (IN in) (NP np))";
                Tree<String> head = null;
                List<Tree<String>> nonTerminals = null;
                Tree<String> sbarq = null;
                Iterator<Tree<String>> it;
                // The label lets the noun branch write its output and jump straight to the next
                // parse, skipping the shared write at the bottom of the loop.
                lines:
                while((line = br.readLine()) != null) {
                    System.out.println(i++);
                    reader = new Trees.PennTreeReader(new StringReader(line));
                    tree = reader.next();
                    it = tree.iterator();
                    head = null;
                    nonTerminals = null;
                    sbarq = null;
                    while(it.hasNext()) {
                        t = it.next();
                        if(t.getLabel().equals("SBARQ")) {
                            sbarq = t;
                            break;
                        }
                    }
                    if(sbarq != null) {
                        nonTerminals = sbarq.getNonTerminals();
                        // Every path in this body ends in break or continue lines, so only the
                        // first non-terminal of sbarq is ever examined. If the list is empty,
                        // headString keeps the null left by the previous line (or "" on the first
                        // line) and is written as is.
                        for(Tree<String> t1 : nonTerminals) {
                            // These comparisons are exact and case-sensitive, so only a
                            // capitalised How/When/Where/Why is recognised.
                            if(t1.getTerminals().get(0).toString().equals("How")) {
                                System.out.println(sbarq.getTerminals().get(1));
                                // Takes sbarq's second word without locating How, so "How many
                                // people" gives "many" when How is the first word.
                                headString = sbarq.getTerminals().get(1).toString();
                                break;
                            }
                            else if(t1.getTerminals().get(0).toString().equals("When") ||
                                    t1.getTerminals().get(0).toString().equals("Where") ||
                                    t1.getTerminals().get(0).toString().equals("Why")) {
                                headString = "null";
                                break;
                            }
                            Tree<String> wh = null;
                            it = sbarq.iterator();
                            while(it.hasNext()) {
                                Tree<String> t2 = it.next();
                                if(t2.getLabel().startsWith("WH")) {
                                    wh = t2;
                                    break;
                                }
                            }
                            if(wh != null) {
                                // Stops at a leaf or at the first head with exactly one
                                // non-terminal; that node's label and first word are tested below.
                                while(!wh.isLeaf()) {
                                    head = headFinder.determineHead(wh);
                                    wh = head;
                                    if(head.getNonTerminals().size() == 1) {
                                        break;
                                    }
                                }
                                if(head.getLabel().startsWith("NN")) {
                                    headString = head.getTerminals().get(0).getLabel();
                                    // Only exact lowercase singular forms count here, unlike the
                                    // case- and plural-tolerant regexes in HeadExtractor.
                                    if(headString.equals("name") || headString.equals("type") ||
                                            headString.equals("genre") || headString.equals("kind") ||
                                            headString.equals("group")) {
                                        reader = new Trees.PennTreeReader(new StringReader(pattern));
                                        Tree<String> patternTree = reader.next();
                                        tree = checkingPattern(sbarq, patternTree);
                                        if(tree != null) {
                                            while(!tree.isLeaf()) {
                                                head = headFinder.determineHead(tree);
                                                tree = head;
                                            }
                                            // Joins the NP's head leaf and the generic noun with
                                            // "--", so "What type of music" gives "music--type".
                                            headString = head.toString() + "--" + headString;
                                        }
                                    }

                                    // The question line is consumed here because continue lines
                                    // skips the write at the end of the loop; this keeps the two
                                    // inputs aligned.
                                    writeStream.write(headString + "::" + q.readLine() + "\n");
                                    headString = null;
                                    continue lines;
                                }
                            }

                            // Reached when there is no WH phrase or its head is not a noun. tree
                            // still holds the whole parse here, so this takes the head leaf of the
                            // entire question.
                            while(!tree.isLeaf()) {
                                head = headFinder.determineHead(tree);
                                tree = head;
                            }
                            headString = head.toString();
                            if(headString.equals("name") || headString.equals("type") ||
                                headString.equals("genre") || headString.equals("kind") ||
                                headString.equals("group")) {
                                reader = new Trees.PennTreeReader(new StringReader(pattern));
                                Tree<String> patternTree = reader.next();
                                tree = checkingPattern(sbarq, patternTree);
                                if(tree != null) {
                                    while(!tree.isLeaf()) {
                                        head = headFinder.determineHead(tree);
                                        tree = head;
                                    }
                                    headString = head.toString() + "--" + headString;
                                }
                            } 
                            // Ends the loop after the first non-terminal in every remaining case.
                            break;
                        }
                    }
                    else {
                        // Without an SBARQ, the head leaf of the whole tree is used, with no
                        // generic-noun check.
                        while(!tree.isLeaf()) {
                            head = headFinder.determineHead(tree);
                            tree = head;
                        }
                        headString = head.toString();
                    }
                    // A null headString is written as the text null by string concatenation.
                    writeStream.write(headString + "::" + q.readLine() + "\n");
                    headString = null;
                }

                writeStream.close();
            
                in.close();
                q.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
