package com.dalvetec.device;

import android.util.Log;

class TransactionProcess$PrepareThread extends Thread
{
  private static final String TAG = "DalveTec Server";

  final TransactionProcess process;
  int configDataLength;
  private byte[] configData;

    public TransactionProcess$PrepareThread(TransactionProcess process, byte[]
         configData, int configDataLength)
    {
        super();
        this.process = process;
        Log.e(TAG,"create PrepareThread");
        this.configData = configData.clone();
        this.configDataLength = configDataLength;
    }

    @Override
    public void run()
    {
        int ret;
        int tagInLength;

        byte[] tagOut = new byte[1024];
        byte[] tagIn = new byte[1024];
        byte[] hostInT = new byte[1024];

        Log.e(TAG,"prepare send before");
        Log.e(TAG,"configData: " +
             process.bytes2HexString( configData, configDataLength));

        ret = process.L2MainProcess( configData, configDataLength, tagOut );
       
        Log.e(TAG,"prepare return: " + ret);
        
        if(TransactionProcess.checkCardAbortFlag == true){
            Log.e(TAG,"command was abort.");
            TransactionProcess.emvPrepare = null;
					  TransactionProcess.prepareResult = 160;
					  TransactionProcess.prepareFlag = false;
            return;
        }

        if ( ret <= 0 )
        {
					  if( ret == -1)
       			    TransactionProcess.transactListener.onTransactResult( -2,0,null,null,null,null);
					  else if(ret==-2)
					      TransactionProcess.transactListener.onTransactResult( -2,0,null,null,null,null);
						TransactionProcess.transactListener.onTransactResult( ret,0,null,null,null,null);
            TransactionProcess.emvPrepare = null;
					  TransactionProcess.prepareResult = 160;
					  TransactionProcess.prepareFlag = false;
            return;
        }

        do{
            Log.e(TAG," tagOut: " + process.bytes2HexString( tagOut, ret));
          
				    int tag = tagOut[0] & 0x000000FF; 
				    switch(tag){     //tag0
				        case 0xA1:
				            tagIn[0] = 0x55;
				            tagIn[1] = 0x01;
				            tagInLength = 2;
				            Log.e(TAG,"-- APP SELECT --");
				            break;
				        case 0xA2:
									  tagIn[0] = 0x55;
										byte[] pinValue = new byte[1024];
									  int pinLength = TransactionProcess.transactListener.onInputPIN(pinValue);
										if(pinLength > 0){
						           int index = 1;
                       tagIn[1] =  (byte)0x00;
											 for( int i = 0;  i < pinLength; i++ ){
							         	 tagIn[++index] = pinValue[i];			
							         }
                       tagInLength = index + 1;
										}else{
											 tagIn[1] = (byte)0x01;
						           tagInLength = 2;
										}

				            Log.e(TAG,"-- INPUT PIN --");
				            break;
				        case 0xA3:
				            tagIn[0] = 0x55;
				            tagIn[1] = 0x01;
				            tagInLength = 2;
				            Log.e(TAG,"-- CONFIRM AMOUNT --");
				            break;
				        case 0xA4:
				            tagIn[0] = 0x55;
				            tagIn[1] = 0x01;
				            tagInLength = 2;
				            Log.e(TAG,"-- VERIFY ID CARD --");
				            break;
				        case 0xA5:
				            tagIn[0] = 0x55;
				            tagIn[1] = 0x01;
				            tagInLength = 2;
				            Log.e(TAG,"-- KERNEL MESSAGE --");
				            break;
				        case 0xA6:{   //get TTL
				            byte[] tagValue = new byte[1024];
										
										int aidLen = Math.min(tagOut[3] & 0xFF, tagOut.length - 4);
										byte[] aid = new byte[aidLen];
				            
				            for( int i = 0; i < aidLen ; i++){
				            	aid[i] = tagOut[4+i];
				            }
				            
				            String str_aid = process.bytes2HexString( aid, aidLen );
				    
				            Log.e(TAG,"-- GET TAG --  AID: " + str_aid);
				            
										int getAIDTag = TransactionProcess.transactListener.onGetTerminalTag(str_aid,tagValue);
										Log.e(TAG,"-- GET TAG --  getAIDTag: " + getAIDTag);
										tagIn[0] = 0x55;

                    int index = 1;
                        tagIn[1] =  (byte)0x00;
										
					   			    for( int i = 0;  i < getAIDTag; i++ ){
					     	    	    tagIn[++index] = tagValue[i];			
						              }
                        tagInLength = index + 1;
				            Log.e(TAG,"-- GET TAG --");
				            break;
					      }
				        case 0xAC:
				       			  byte[] getAllAID = new byte[2048];
										int ln = TransactionProcess.transactListener.onGetAllAID(getAllAID);
										tagIn[0] = 0x55;
                    if( ln > 0 ){
                        int index = 1;
                        tagIn[1] =  (byte)0x00;
					   			    for( int i = 0;  i < ln; i++ ){
					     	    	    tagIn[++index] = getAllAID[i];			
						              }
                        tagInLength = index + 1;
					          }else{
						           tagIn[1] =  (byte)0x01;
						           tagInLength = 2;
						        }
                Log.e(TAG,"-- GET ALL AID --");
				            break;
				        case 0xAD:{           //get RID
				            byte[] RID = new byte[5];
                    byte[] modulus = new byte[1024];
                    byte[] exponent = new byte[1024];
		  		          for( int i = 0; i < 5; i++ ){
				              RID[i] = (byte)((int)tagOut[i+1] & 0xFF);
				           }
				           
				           int getRIDlen = TransactionProcess.transactListener.onGetRID( RID, RID.length, tagOut[6], modulus, exponent );
				           tagIn[0] = 0x55;
                   if( getRIDlen > 0 ){
                   	   int index =1;
	       					 tagIn[1] = (byte)0x00;
	     			       int modulusLen = ((modulus[0] & 0xFF) << 8) + (modulus[1] & 0xFF);
	     			       for( int i = 0; i < modulusLen + 2; i++ ){                //include length
	     	           	    tagIn[++index] =  modulus[i];
	     	             }
	     			       int expLen = (int)exponent[0];
                   for( int i = 0; i < expLen + 1 ; i++){                          //include length
   	                  tagIn[++index] =  exponent[i];
				             }
			           Log.e(TAG," moduleExp: len: " + expLen + " exp: " +process.bytes2HexString( exponent, expLen + 1 ));
			           tagInLength  = index + 1;
			          }else{
	               tagIn[1] = (byte)0x01;
		             tagInLength  = 2;
	     	        }
				          break;
				        }
				        case 0xAE:{
				            byte[] compHash = new byte[128];
                    for( int i = 0; i < Math.min(ret - 1, compHash.length) ; i++){
                        compHash[i] =  (byte)((int)tagOut[i+1] & 0xFF);
                    }
				            tagIn[0] = 0x55;
				            tagIn[1] = (byte)0x01;
                    tagInLength = 2;
				            break;
				        }
				       
				        case 0xB0:{
                    int testCasehostInlen = (((int)tagOut[1]&0xFF)<<8) + ((int)tagOut[2]&0xFF);
                    byte[] testCaseHostIn = new byte[1024];
                    testCasehostInlen = Math.min(testCasehostInlen, Math.min(testCaseHostIn.length, tagOut.length - 3));
                    for( int i = 0; i < testCasehostInlen; i++ ){
                        testCaseHostIn[i] =  (byte)((int)tagOut[i+3] & 0xFF);
                    }
                    Log.e(TAG,"get testCasehostInlen: " +  testCasehostInlen);
                    int testCaseRValue = TransactionProcess.transactListener.HostSendRecv(testCaseHostIn, testCasehostInlen, hostInT,process.testCase);

			              tagIn[0] = 0x55;
					          if( testCaseRValue > 0 ){
				        	    process.responseLength = testCaseRValue;
                 		Log.e(TAG,"get testCase Response len: " +  process.responseLength  + " response: " + process.bytes2HexString(hostInT,process.responseLength));
                 		tagIn[1] = (byte)0x00;
                 		tagIn[2] = (byte)((process.responseLength >> 8) & 0xff);
                    tagIn[3] = (byte)(process.responseLength  & 0xff);
                    int index = 3;
						        
			               for( int i = 0; i < process.responseLength; i++ ){
			              	    tagIn[++index] = hostInT[i];
			                }
				              tagInLength =  index + 1;
				            }else{                                //error code or endFlowFlag
				        	    process.responseLength = 0;
		                   	tagIn[1] = (byte)0x01;
	                     tagInLength =  2;
			              }
			              break;
			          }
				       
				        case 0xB1:{
				            byte[] offlinePin = new byte[128];
				            tagIn[0] = 0x55;
				            tagIn[1] = 0x00;
									  pinLength = TransactionProcess.transactListener.onInputPIN( offlinePin );
				            Log.e(TAG,"-- Online Crypt Pin -- length: " + pinLength);
                    int index = 2;
                    tagIn[index++] =  (byte)pinLength;
				            if( pinLength != 0 )
				            {
                         for( int i = 0; i < pinLength; i++ )
				                 {
				               	      tagIn[index++] =  offlinePin[i];
				                 }
				             }
				            tagInLength = index;
				            Log.e(TAG,"-- Online Crypt Pin --");
				            break;
				        }
				        case 0xB5:{
               
                    Log.e(TAG,"check CRL:  input length " + ret);
				            byte[] RID = new byte[5];
				            byte[] indexTmp = new byte[5];
                    byte[] checkcPN = new byte[10];
                    
		  		          for( int i = 0; i < 5; i++ ){
				              RID[i] = (byte)((int)tagOut[i+1] & 0xFF);                        //AID
				           }
				           
                   indexTmp[0] = tagOut[5];                                               //index
				           int CPNLen = Math.max(0, Math.min((ret - 1) - 6, checkcPN.length));    //checkCPN len
				           Log.e(TAG,"GET CRL:  serial length " + CPNLen);
		  		          for( int i = 0; i < CPNLen; i++ ){
				              checkcPN[i] = (byte)((int)tagOut[i+6] & 0xFF);                        //serialNumber
				           }
				           
				           Log.e(TAG,"check CRL:  AID " + process.bytes2HexString(RID, 5));
				           Log.e(TAG,"check CRL:  index " + process.bytes2HexString(indexTmp, 1));
				           Log.e(TAG,"check CRL:  serial " + process.bytes2HexString(checkcPN, CPNLen));
      				
				           Log.e(TAG,"-- GET CRL --");
				           tagIn[0] = 0x55;
       				     
       				     String str_RID = process.bytes2HexString( RID, 5 );
               	    String str_indexTmp = process.bytes2HexString( indexTmp, 1);
               	    String str_checkcPN = process.bytes2HexString(checkcPN , CPNLen );
             				int retCheckCRL = TransactionProcess.transactListener.onCheckCRL( str_RID, str_indexTmp, str_checkcPN );           
                    	
                    if( retCheckCRL == 0 )
                    {
				              tagIn[1] = 0x00;
				            }else{
                     tagIn[1] = 0x01;
				             }
                    tagInLength = 2;
                   
				            break;
				        }				        
				        case 0xFF:
				            TransactionProcess.emvPrepare = null;
				            TransactionProcess.prepareResult = (int)tagOut[1]&0x000000FF;
						        TransactionProcess.prepareFlag = false;
							      return;
				        default:
				            Log.e(TAG," tag: " + tag + " not found");
				            TransactionProcess.emvPrepare = null;
	                  TransactionProcess.prepareResult = 160;
						        TransactionProcess.prepareFlag = false;
							      return;
				    }
                

                Log.e(TAG,"send tagInLength: " + tagInLength + "  tagIn:" + process.bytes2HexString(tagIn, tagInLength));
                ret = process.L2ExchangeProcess( tagIn, tagInLength, tagOut);
        }while(ret >= 0 );
              
			  if(ret == -1)
        {
            TransactionProcess.transactListener.onTransactResult( -2,0,null,null,null,null);
        }else if(ret == -2){
            TransactionProcess.transactListener.onTransactResult( -2,0,null,null,null,null);
        }

      
        TransactionProcess.transactListener.onTransactResult(ret,0,null,null,null,null);
       
        TransactionProcess.emvPrepare = null;
	      TransactionProcess.prepareResult = 175;
			  TransactionProcess.prepareFlag = false;
        return;
    }
        
}
