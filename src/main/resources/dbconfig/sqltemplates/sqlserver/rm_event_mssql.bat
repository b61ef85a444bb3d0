@echo off
rem Removes the event database and its login: rm_event_mssql.bat dbUser server=S sauser=U [sapassword="P"]
rem Batch splits server=S into server and S, so the server is %3, the sa user %5 and the sa password %7.
setlocal
set SQLCMD=sqlcmd -b -S %3 -U %5 -P "%~7"
%SQLCMD% -Q "DROP DATABASE event" || exit /b
%SQLCMD% -Q "DROP LOGIN %1" || exit /b
