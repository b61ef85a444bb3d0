@echo off
rem Creates the event database: cr_event_mssql.bat dbUser "dbPassword" server=S sauser=U [sapassword="P"]
rem Batch splits server=S into server and S, so the server is %4, the sa user %6 and the sa password %8.
rem Runs the scripts in this folder with sqlcmd and stops at the first error with its exit code.
rem The catalog's table is created before its seed row goes in.
setlocal
cd /d "%~dp0"
set SQLCMD=sqlcmd -b -S %4 -U %6 -P "%~8" -v dbPassword=%2
%SQLCMD% -i cr_db.mssql || exit /b
%SQLCMD% -i cr_tbl.mssql || exit /b
%SQLCMD% -i ins_metadata.mssql || exit /b
%SQLCMD% -i cr_tbl_catalog.mssql || exit /b
%SQLCMD% -i catalogSeed.mssql || exit /b
%SQLCMD% -i cr_stored_procedure.mssql || exit /b
